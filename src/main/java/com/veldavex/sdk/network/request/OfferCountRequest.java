/*
 * Asks the server for the number of offers and the currency name and delivers both to an
 * OfferCountListener on the main thread. requestOfferCount builds the count URL and starts an
 * OfferCountTask. That task's background step fetches the body and reads both values from it with
 * a single OffersResponseParser. Its post-execute step routes the OfferCountResult to one of the
 * two listener methods. Parse failures are always logged under OfferType.OFFER_WALL, because no
 * type is stored for this request.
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

import org.json.JSONException;

public class OfferCountRequest extends ApiRequest {

    /**
     * No outer field is set here, so each task depends only on its own listener and the URL passed
     * to execute. The returned task is already running.
     */
    public OfferCountTask requestOfferCount(OfferCountListener listener) throws ApiException {

        String url = ApiUrls.buildOffersCountUrl();
        OfferCountTask task = new OfferCountTask(listener);
        task.execute(url);

        return task;
    }

    public class OfferCountTask extends AsyncTask<String, Void, OfferCountTask.OfferCountResult> {

        private OfferCountListener listener;

        private String requestUrl;
        private String responseJson;

        OfferCountTask(OfferCountListener listener) {
            this.listener = listener;
        }

        @Override
        protected OfferCountResult doInBackground(String... requests) {
                return fetchOfferCount(requests);
        }

        @Override
        protected void onPostExecute(OfferCountResult result) {
            deliverResult(result);
        }

        /**
         * Both parser reads work on the same response string. If either of them throws
         * JSONException, any value already read is dropped and the listener gets error 1007. The
         * URL and body are stored in fields first so that handler can log them.
         */
        protected OfferCountResult fetchOfferCount(String... requests) {
            try {
                String url = requests[0];
                requestUrl = url;

                String response = fetch(url);
                responseJson = response;

                OffersResponseParser parser = new OffersResponseParser();

                String currencyName = parser.getCurrencyName(response);
                int offersCount = parser.getOffersCount(response);

                return new OfferCountResult(currencyName, offersCount);
            } catch (UnknownHostException e) {
                // no internet connection
                return new OfferCountResult(ErrorFactory.create(1005,
                        "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                // A timeout gets code 1006, kept apart from the 1005 host failure above, though
                // both messages point the user at the connection.
                return new OfferCountResult(ErrorFactory.create(1006,
                        "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                // could not parse properly
                ErrorLogger.getInstance().logRequestError(OfferType.OFFER_WALL, requestUrl, responseJson);
                // This message speaks of no offers for the location, but it is returned for any
                // JSON failure while reading the count or the currency.
                return new OfferCountResult(ErrorFactory.create(1007,
                        "Sorry, there are no offers for your location at the moment, try again later",
                        ErrorLevel.ERROR));
            } catch (ApiException e) {
                // failing to fetch the url
                return new OfferCountResult(e);
            } catch (Exception e) {
                // some other error
                Logger.log(e.getMessage());
                // Covers any exception the earlier clauses miss, such as a runtime error inside
                // the parser. Only its message is logged before the generic 1000 error is
                // returned.
                return new OfferCountResult(ErrorFactory.create(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.",
                        ErrorLevel.ERROR));
            }
        }

        /**
         * Called from onPostExecute on the main thread. A null error selects the data callback, so
         * the name and count of an error result are never handed out.
         */
        protected void deliverResult(OfferCountResult result) {

            if (result.getError() == null) {
                listener.onOfferCountReceived(result.getCurrencyName(), result.getOffersCount());
            } else {
                ApiException error = result.getError();
                listener.onError(error);
            }
        }

        /**
         * This class wraps the result of a offersCount request. If an error occured it will
         * contain the ApiException object. Otherwise it will contain the plain offers count data.
         */
        class OfferCountResult {
            /**
             * In an error result currencyName stays null and offersCount stays 0.
             */
            private String currencyName;
            private int offersCount;
            private ApiException error;

            public OfferCountResult(String currencyName, int offersCount) {
                this.currencyName = currencyName;
                this.offersCount = offersCount;
            }

            public OfferCountResult(ApiException error) {
                this.error = error;
            }

            public String getCurrencyName() {
                return currencyName;
            }

            public int getOffersCount() {
                return offersCount;
            }

            public ApiException getError() {
                return error;
            }

        }
    }

    /**
     * For each task that is not cancelled, exactly one of these runs, on the main thread.
     */
    public interface OfferCountListener {
        void onOfferCountReceived(String currencyName, int offersCount);

        void onError(ApiException e);
    }

}
