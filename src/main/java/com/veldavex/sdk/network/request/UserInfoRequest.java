/*
 * Fetches a currency name and a list of Click transactions for an app id, a secret key and a user
 * id, and delivers them to a UserInfoListener on the main thread. requestUserInfo calls cancel()
 * first and then stores the new UserInfoTask in the task field that comes from ApiRequest before
 * starting it. The task's background step reads both values with a TransactionParser. The result
 * goes to the listener through deliverResult, either as data or as an ApiException. Failures give
 * codes 1005, 1006 and 1000, plus 1007 for bad JSON, which is also logged to ErrorLogger under the
 * stored toolType.
 */
package com.veldavex.sdk.network.request;

import android.os.AsyncTask;

import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.model.Click;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.api.ApiUrls;
import com.veldavex.sdk.network.parser.TransactionParser;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

public class UserInfoRequest extends ApiRequest {

    private OfferType toolType;

    /**
     * Returns nothing, so callers reach the running task only through the task field. cancel()
     * runs before the type and URL are replaced. The toolType argument affects only error logging:
     * the URL is built from the three ids alone.
     */
    public void requestUserInfo(UserInfoListener listener, String app_id, String secretKey, String userId,
                                OfferType toolType) throws ApiException {
        cancel();

        this.toolType = toolType;
        String url = ApiUrls.buildUserInfoUrl(app_id, secretKey, userId);

        task = new UserInfoTask(listener);
        ((UserInfoTask) task).execute(url);
    }

    public class UserInfoTask extends AsyncTask<String, Void, UserInfoTask.UserInfoResult> {

        private UserInfoListener listener;

        private String requestUrl;
        private String responseJson;

        public UserInfoTask(UserInfoListener listener) {
            this.listener = listener;
        }

        @Override
        protected UserInfoResult doInBackground(String... requests) {
                return fetchUserInfo(requests);
        }

        @Override
        protected void onPostExecute(UserInfoResult result) {
            deliverResult(result);
        }

        /**
         * The currency name is read before the transactions. A JSONException from either read
         * discards both and yields 1007, and the handler logs with the URL and body saved here.
         */
        protected UserInfoResult fetchUserInfo(String... requests) {
            try {
                String url = requests[0];
                requestUrl = url;

                String response = fetch(url);
                responseJson = response;

                TransactionParser parser = new TransactionParser();

                String currencyName = parser.getCurrencyName(response);
                ArrayList<Click> dataList = parser.parseTransactions(response);

                return new UserInfoResult(currencyName, dataList);
            } catch (UnknownHostException e) {
                // no internet connection
                return new UserInfoResult(ErrorFactory.create(1005,
                        "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                // A timeout gets its own code, 1006, separate from the 1005 of a failed host
                // lookup.
                return new UserInfoResult(ErrorFactory.create(1006,
                        "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            }catch (JSONException e) {
                // could not parse properly
                ErrorLogger.getInstance().logRequestError(toolType, requestUrl, responseJson);
                // Before this result is returned, the handler above has logged the stored
                // toolType, URL and body. responseJson is null if fetch threw.
                return new UserInfoResult(ErrorFactory.create(1007,
                        "The request did not succeed, unable to parse the response", ErrorLevel.ERROR));
            } catch (Exception e) {
                // some other error
                Logger.log(e.getMessage());
                // Catches any other exception. Only its message is logged, and the listener
                // receives the fixed text with code 1000.
                return new UserInfoResult(ErrorFactory.create(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.",
                        ErrorLevel.ERROR));
            }
        }

        /**
         * Runs on the main thread from onPostExecute; the data callback is chosen only when the
         * error is null.
         */
        protected void deliverResult(UserInfoResult result) {
            if (result.getError() == null) {
                listener.onUserInfoReceived(result.getCurrencyName(), result.getResults());
            } else {
                ApiException error = result.getError();
                listener.onError(error);
            }
        }

        /**
         * An error result leaves currencyName and results null, and a data result leaves error
         * null.
         */
        public class UserInfoResult {
            private String currencyName;
            private ApiException error;
            private ArrayList<Click> results;

            public UserInfoResult(String currencyName, ArrayList<Click> results) {
                this.currencyName = currencyName;
                this.results = results;
            }

            public UserInfoResult(ApiException error) {
                this.error = error;
            }

            public ApiException getError() {
                return this.error;
            }

            public ArrayList<Click> getResults() {
                return this.results;
            }

            public String getCurrencyName() {
                return currencyName;
            }
        }
    }

    /**
     * For each task that is not cancelled, exactly one of these runs on the main thread.
     */
    public interface UserInfoListener {
        void onUserInfoReceived(String currencyName, ArrayList<Click> resultsList);

        void onError(ApiException e);
    }

}
