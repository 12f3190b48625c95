/*
 * Fetches an app's offer status for one offer type on a background thread and reports it to an
 * OfferListener on the main thread. requestOffer builds the init URL from the secret key, the app
 * id and the type's value, then starts an OfferTask. runRequest fetches the body with
 * ApiRequest.fetchResponse, and OffersResponseParser.checkStatus turns it into a status string.
 * Network and parse failures become fixed-code ApiExceptions, while ApiExceptions from the fetch
 * or the parser pass through unchanged.
 */
package com.veldavex.sdk.network.request;

import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import com.veldavex.sdk.api.ApiUrls;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.network.parser.OffersResponseParser;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.util.Logger;

public class OfferRequest extends ApiRequest {

    public OfferTask requestOffer(String appId, String secretKey, OfferType toolEnum, OfferListener listener) throws ApiException {
        String url = ApiUrls.buildAppInitUrl(secretKey, appId, toolEnum.getValue());

        OfferTask requestAsyncTask = new OfferTask(listener);
        // Must be set before execute, because runRequest reads it on the worker thread when
        // logging a JSON error. Left unset, the log would get a null type.
        requestAsyncTask.toolType = toolEnum;
        requestAsyncTask.execute(new String[]{url});

        return requestAsyncTask;
    }

    public class OfferTask extends AsyncTask {
        private OfferListener listener;
        private String url;
        private String responseBody;
        private OfferType toolType;

        OfferTask(OfferListener listener) {
            this.listener = listener;
        }

        protected OfferTaskResult runRequest(String... requests) {
            OfferTaskResult result = null;

            try {
                // Only the first URL is fetched, and requestOffer always supplies exactly one.
                String url = requests[0];
                this.url = url;
                String responseJson = ApiRequest.fetchResponse(url);
                // Kept before checkStatus runs, so a parse failure is logged with the raw body.
                this.responseBody = responseJson;
                OffersResponseParser jsonParser = new OffersResponseParser();
                String response = jsonParser.checkStatus(responseJson);

                result = new OfferTaskResult(response);
            } catch (UnknownHostException e) {
                result = new OfferTaskResult(ErrorFactory.create(1005,
                        "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                result = new OfferTaskResult(ErrorFactory.create(1006,
                        "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                // error to log -> json parsing error
                ErrorLogger.getInstance().logJsonError(toolType, this.url, this.responseBody);
                // An unparseable body is shown to the user as "no offers for your location", still
                // under code 1007.
                result = new OfferTaskResult(ErrorFactory.create(1007,
                        "Sorry, there are no offers for your location at the moment, try again later", ErrorLevel.ERROR));
            } catch (ApiException e) {
                // ApiExceptions raised by fetchResponse or checkStatus keep their own code and
                // message. This catch must stay above the generic Exception one.
                result = new OfferTaskResult(e);
            } catch (Exception e) {
                Logger.log(e.getMessage());
                result = new OfferTaskResult(ErrorFactory.create(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.",
                        ErrorLevel.ERROR));
            }

            return result;
        }

        protected void deliverResult(OfferTaskResult result) {
            // Called on the main thread. A null error means the status constructor was used.
            if (result.getError() == null) {
                listener.onSuccess(result.getStatus());
            } else {
                listener.onError(result.getError());
            }
        }

        /**
         * Each instance carries either a status or an error, chosen by the constructor; the other
         * field stays null.
         */
        class OfferTaskResult {
            private ApiException error;
            private String status;

            public OfferTaskResult(String status) {
                this.status = status;
            }

            public OfferTaskResult(ApiException error) {
                this.error = error;
            }

            public String getStatus() {
                return status;
            }

            public ApiException getError() {
                return error;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((OfferTaskResult) result);
        }
    }

    public interface OfferListener {
        void onSuccess(String status);
        void onError(ApiException e);
    }
}
