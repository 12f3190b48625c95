/*
 * Fetches a user's two credit amounts for one offer type on a background thread and reports them
 * to a CreditsListener on the main thread. requestCredits builds the totals URL and starts a
 * CreditsTask. The task's doInBackground fetches and parses the response into a CreditsResult, and
 * onPostExecute hands that result to deliverResult. A result holds either the two amounts or an
 * ApiException, and whether that exception is present decides which listener method runs. Failures
 * map to codes 1005 for an unknown host, 1006 for a timeout, 1007 for bad JSON and 1000 for the
 * rest, while an ApiException from fetching is passed on unchanged.
 */
package com.veldavex.sdk.network.request;

import android.os.AsyncTask;

import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.api.ApiUrls;
import com.veldavex.sdk.network.parser.OffersResponseParser;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

public class CreditsRequest extends ApiRequest {

    private OfferType toolType;

    /**
     * Returns a task that is already executing, so a caller may keep it or cancel it but must not
     * call execute on it again, since an AsyncTask runs only once.
     */
    public CreditsTask requestCredits(CreditsListener listener, OfferType type) throws ApiException {
        // The type is kept on the request object, and each task keeps a copy when it is made, so
        // the parse-error handler logs its own call's type.
        toolType = type;
        String url = ApiUrls.buildUserTotalsUrl(type);
        CreditsTask task = new CreditsTask(listener);
        task.execute(url);

        return task;
    }

    /**
     * Creates and returns the AsyncTask responsible to interact with the API.
     */
    public class CreditsTask extends AsyncTask<String, Void, CreditsTask.CreditsResult> {

        private CreditsListener listener;
        private OfferType toolType = CreditsRequest.this.toolType;

        private String requestUrl;
        private String responseJson;

        CreditsTask(CreditsListener listener) {
            this.listener = listener;
        }

        @Override
        protected CreditsTask.CreditsResult doInBackground(String... requests) {
            return fetchCredits(requests);
        }

        @Override
        protected void onPostExecute(CreditsTask.CreditsResult result) {
            deliverResult(result);
        }

        /**
         * The URL and the raw body are saved in fields before parsing so that the JSONException
         * handler can log both; if fetch itself throws, responseJson is still null at that point.
         */
        protected CreditsTask.CreditsResult fetchCredits(String... requests) {
            try {
                String url = requests[0];
                requestUrl = url;

                String response = fetch(url);
                responseJson = response;

                OffersResponseParser parser = new OffersResponseParser();
                // The parser's list is read by position, with index 0 as credits and index 1 as
                // totalCredits. A list with fewer than two entries throws
                // IndexOutOfBoundsException, which none of the specific catches match, so it ends
                // as error 1000.
                ArrayList<Double> credtisData = parser.getCreditAmounts(response);

                return new CreditsTask.CreditsResult(credtisData.get(0), credtisData.get(1));

            } catch (UnknownHostException e) {
                // no internet connection
                return new CreditsTask.CreditsResult(ErrorFactory.create(1005,
                        "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                return new CreditsTask.CreditsResult(ErrorFactory.create(1006,
                        "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                // could not parse properly
                ErrorLogger.getInstance().logRequestError(toolType, requestUrl, responseJson);
                // In this task only JSON failures are reported to ErrorLogger, using this task's
                // own type, URL and body; the listener gets code 1007 either way.
                return new CreditsTask.CreditsResult(ErrorFactory.create(1007,
                        "Sorry,  data about credits not found", ErrorLevel.ERROR));
            } catch (ApiException e) {
                // failing to fetch the url
                return new CreditsTask.CreditsResult(e);
            } catch (Exception e) {
                // some other error
                Logger.log(e.getMessage());
                // Catches whatever the earlier clauses miss, such as runtime errors from parsing.
                // Only the message is logged, and the listener sees the fixed text.
                return new CreditsTask.CreditsResult(ErrorFactory.create(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.",
                        ErrorLevel.ERROR));
            }
        }

        /**
         * Runs on the main thread by way of onPostExecute. A null error is the only test for
         * success, so the amounts of an error result are never passed on.
         */
        protected void deliverResult(CreditsTask.CreditsResult result) {
            if (result.getError() == null) {
                listener.onCreditsReceived(result.getCredits(), result.getTotalCredits());
            } else {
                ApiException error = result.getError();
                listener.onError(error);
            }
        }

        /**
         * This class wraps the result of a credits request. If an error occured it will
         * contain the ApiException object. Otherwise it will contain the plain credits data.
         */
        class CreditsResult {
            /**
             * Both amounts stay at 0.0 when the error constructor is used, so callers must use
             * getError, not these values, to tell the cases apart.
             */
            private double credits;
            private double totalCredits;
            private ApiException error;

            public CreditsResult(double credits, double totalCredits) {
                this.credits = credits;
                this.totalCredits = totalCredits;
            }

            public CreditsResult(ApiException error) {
                this.error = error;
            }

            public double getCredits() {
                return this.credits;
            }

            public double getTotalCredits() {
                return this.totalCredits;
            }

            public ApiException getError() {
                return this.error;
            }

        }
    }

    /**
     * Exactly one of these callbacks runs for each task that finishes without being cancelled, and
     * it runs on the main thread.
     */
    public interface CreditsListener {
        void onCreditsReceived(double credits, double totalCredits);

        void onError(ApiException e);
    }
}
