/*
 * Posts a request text, a response text and an offer id as form fields to the error-log URL for an
 * offer type. It then tells a SubmitListener on the main thread whether the server replied with
 * status "success". submitOffer stores its arguments in outer fields and starts a SubmitTask with
 * no parameters, so the background step reads those fields rather than task arguments. The first
 * element of the multipart reply is parsed for "status". deliverResult then turns any captured
 * exception, and any status other than "success", into onError. The codes are 1005 for an unknown
 * host, 1006 for a timeout, 1007 for JSON errors and 1010 for everything else.
 */
package com.veldavex.sdk.network.request;

import android.os.AsyncTask;

import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.network.MultipartRequest;
import com.veldavex.sdk.api.ApiUrls;
import com.veldavex.sdk.network.parser.JsonParser;
import com.veldavex.sdk.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;

public class SubmitOfferRequest extends ApiRequest {

    private OfferType toolType;

    public String request;
    public String response;
    public String offerId;

    /**
     * The arguments go into public outer fields instead of into execute, which is why execute
     * takes no values. The fields are rewritten on every call, and the returned task is already
     * running.
     */
    public SubmitTask submitOffer(OfferType type, String request, String response,
                                  String offer_id, SubmitListener listener) {

        this.offerId = offer_id;
        this.request = request;
        this.response = response;
        this.toolType = type;

        SubmitTask task = new SubmitTask(listener);
        task.execute();

        return task;
    }

    public class SubmitTask extends AsyncTask<Void, Void, SubmitTask.SubmitResult> {

        private SubmitListener listener;

        public SubmitTask(SubmitListener listener) {
            this.listener = listener;
        }

        @Override
        protected SubmitResult doInBackground(Void... params) {
                return sendSubmission(params);
        }

        @Override
        protected void onPostExecute(SubmitResult result) {
            deliverResult(result);
        }

        /**
         * params is not read; UTF-8 is handed to MultipartRequest as the charset for the form.
         */
        protected SubmitResult sendSubmission(Void... params) {

            String charset = "UTF-8";


            try {

                // The URL is built inside the try block, so a failure while building it becomes an
                // error result for the listener instead of an exception for the caller of
                // submitOffer.
                String url = ApiUrls.buildLogErrorUrl(toolType);
                MultipartRequest multipart = new MultipartRequest(url, charset);

                // These three names are the form-field keys sent to the server; request and
                // response here are the outer fields set by submitOffer.
                multipart.addFormField("request", request);
                multipart.addFormField("response", response);
                multipart.addFormField("offer_id", offerId);

                // This local is declared after the form fields, so the response used above is
                // still the outer field. From here on the name refers to the server's reply list.
                List<String> response = multipart.finish();

                // For example, an empty reply throws an Exception with a null message. The final
                // catch then swaps in the default text, and the result has code 1010.
                if (response == null || response.isEmpty()) {
                    throw new Exception();
                }

                JsonParser parser = new JsonParser();
                // Only the first reply element is parsed; a JSONException from it returns code
                // 1007.
                String status = parser.getString(response.get(0), "status");

                return new SubmitResult(status);
            } catch (UnknownHostException e) {
                // no internet connection
                return new SubmitResult(ErrorFactory.create(1005,
                        "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                return new SubmitResult(ErrorFactory.create(1006,
                        "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                // could not parse properly
                return new SubmitResult(ErrorFactory.create(1007,
                        "The request did not succeed, unable to parse the response", ErrorLevel.ERROR));
            } catch (Exception e) {
                // some other error

                Logger.log(e.getMessage());

                // Unlike the catch-all blocks that use code 1000, the exception's own message
                // reaches the listener here when it has one; the fixed text is used only when
                // getMessage() returns null.
                String message = e.getMessage();

                if (message == null) {
                    message = "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.";
                }

                return new SubmitResult(ErrorFactory.create(1010,
                        message, ErrorLevel.ERROR));
            }
        }

        /**
         * Only the exact status "success" calls onSuccess; any other status calls onError.
         */
        protected void deliverResult(SubmitResult result) {

            if (result.getError() == null) {
                if ("success".equals(result.getStatus())) {
                    listener.onSuccess();
                } else {
                    // For example, a status of "failed" produces code 1010 with the text "The
                    // request did not succeed, status: failed", and a null status produces
                    // "status: null".
                    listener.onError(ErrorFactory.create(1010,
                            "The request did not succeed, status: " + result.getStatus(), ErrorLevel.ERROR));
                }
            } else {
                ApiException error = result.getError();
                listener.onError(error);
            }
        }

        /**
         * This class wraps the result of a submit request. If an error occured it will
         * contain the ApiException object. Otherwise it will contain the response status.
         */
        class SubmitResult {

            /**
             * The constructor used decides which field is set: an error result has a null status,
             * and a status result has a null error.
             */
            private ApiException error;

            private String status;

            public SubmitResult(String status) {
                this.status = status;
            }

            public String getStatus() {
                return status;
            }

            public SubmitResult(ApiException error) {
                this.error = error;
            }

            public ApiException getError() {
                return error;
            }

        }
    }

    /**
     * Both methods run on the main thread, and onSuccess carries no data beyond the fact that the
     * status matched.
     */
    public interface SubmitListener {
        void onSuccess();
        void onError(ApiException e);
    }

}
