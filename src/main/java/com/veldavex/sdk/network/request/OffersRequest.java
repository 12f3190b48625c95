/*
 * Loads the offer list together with the currency name and offer count, either for the offer wall
 * (with or without video) or for the non-incent wall, and gives them to an OffersListener on the
 * main thread. Each of the three entry methods sets the outer toolType, builds a URL and starts an
 * OffersTask. The task fetches once and makes three parser reads on the same body. The outer
 * toolType is what the JSON-error handler logs, which is why every entry method assigns it before
 * the task starts. OffersResult carries the three values or an ApiException, and deliverResult
 * picks the listener method from that.
 */
package com.veldavex.sdk.network.request;

import android.os.AsyncTask;

import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.api.ApiUrls;
import com.veldavex.sdk.network.parser.OffersResponseParser;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

public class OffersRequest extends ApiRequest {

    private OfferType toolType;

    /**
     * Behaves like requestOffers(listener, false): the URL is built with video disabled and the
     * type is OFFER_WALL.
     */
    public OffersTask requestOffers(OffersListener listener) throws ApiException {
        toolType = OfferType.OFFER_WALL;
        String url = ApiUrls.buildOffersUrl(false);
        OffersTask task = new OffersTask(listener);
        task.execute(url);

        return task;
    }

    /**
     * isVideoEnabled changes only the URL; the type logged on parse errors stays OFFER_WALL in
     * both cases.
     */
    public OffersTask requestOffers(OffersListener listener, boolean isVideoEnabled) throws ApiException {
        toolType = OfferType.OFFER_WALL;
        String url = ApiUrls.buildOffersUrl(isVideoEnabled);
        OffersTask task = new OffersTask(listener);
        task.execute(url);

        return task;
    }


    /**
     * Sets NON_INCENT_WALL so that parse failures from this call are logged under that type; the
     * URL comes from a builder that takes no flag.
     */
    public OffersTask requestNonIncentOffers(OffersListener listener) throws ApiException {
        toolType = OfferType.NON_INCENT_WALL;
        String url = ApiUrls.buildNonIncentOffersUrl();
        OffersTask task = new OffersTask(listener);
        task.execute(url);

        return task;
    }


    public class OffersTask extends AsyncTask<String, Void, OffersTask.OffersResult> {

        private OffersListener listener;

        private String requestUrl;
        private String responseJson;

        OffersTask(OffersListener listener) {
            this.listener = listener;
        }

        @Override
        protected OffersResult doInBackground(String... requests) {
                return fetchOffers(requests);
        }

        @Override
        protected void onPostExecute(OffersResult result) {
            deliverResult(result);
        }

        /**
         * The reads run in the order offers, then currency name, then count. A JSONException in
         * any of them discards the rest and returns 1007, so a listener never receives a list
         * without its count.
         */
        protected OffersResult fetchOffers(String... requests) {
            try {
                String url = requests[0];
                requestUrl = url;

                String response = fetch(url);
                responseJson = response;

                OffersResponseParser parser = new OffersResponseParser();

                ArrayList<Offer> offers = parser.parseOffers(response);

                String currencyName = parser.getCurrencyName(response);
                int offersCount = parser.getOffersCount(response);
                return new OffersResult(currencyName, offersCount, offers);
            } catch (UnknownHostException e) {
                // no internet connection
                return new OffersResult(ErrorFactory.create(1005,
                        "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                return new OffersResult(ErrorFactory.create(1006,
                        "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                // could not parse properly
                ErrorLogger.getInstance().logRequestError(toolType, requestUrl, responseJson);
                // Logs the outer request's toolType as it stands when this handler runs, together
                // with the saved URL and body. responseJson is null if fetch threw before
                // returning.
                return new OffersResult(ErrorFactory.create(1007,
                        "Sorry, there are no offers for your location at the moment, try again later",
                        ErrorLevel.ERROR));
            } catch (ApiException e) {
                // failing to fetch the url
                return new OffersResult(e);
            } catch (Exception e) {
                // some other error
                Logger.log(e.getMessage());
                // Reached by anything the earlier clauses do not match. The message is only
                // logged, and the user gets the fixed code 1000 text.
                return new OffersResult(ErrorFactory.create(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.",
                        ErrorLevel.ERROR));
            }
        }

        /**
         * Runs on the main thread from onPostExecute. The data callback is chosen only when the
         * error is null, so the nulls of an error result are never passed on.
         */
        protected void deliverResult(OffersResult result) {

            if (result.getError() == null) {
                listener.onOffersReceived(result.getCurrencyName(), result.getOffersCount(), result.getOffers());
            } else {
                ApiException error = result.getError();
                listener.onError(error);
            }
        }

        /**
         * This class wraps the result of an offers request. If an error occured it will
         * contain the ApiException object. Otherwise it will contain the plain offers data.
         */
        class OffersResult {
            /**
             * With the error constructor, currencyName and offers stay null and offersCount stays
             * 0.
             */
            private String currencyName;
            private int offersCount;
            private ArrayList<Offer> offers;
            private ApiException error;

            public OffersResult(String currencyName, int offersCount, ArrayList<Offer> offers) {
                this.currencyName = currencyName;
                this.offersCount = offersCount;
                this.offers = offers;
            }

            public OffersResult(ApiException error) {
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

            public ArrayList<Offer> getOffers() {
                return this.offers;
            }

        }
    }

    /**
     * Each task that is not cancelled ends in exactly one of these, on the main thread.
     */
    public interface OffersListener {
        void onOffersReceived(String currencyName, int offersCount, ArrayList<Offer> offers);

        void onError(ApiException e);
    }

}
