/*
 * Registers an impression for an offer by fetching the register-impression URL on a background
 * thread and returning the raw body as a string. send fires the request with a listener that
 * ignores both outcomes, while requestAsync lets a caller observe them. Every failure collapses
 * into the literal string "error" instead of an ApiException with a code. The sdkType field is
 * shared with the inner StringTask, which reads it only when logging a JSON error, so the task
 * sees the value from the latest call on this StringRequest.
 */
package com.veldavex.sdk.network.request;

import android.os.AsyncTask;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import com.veldavex.sdk.api.ApiUrls;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.util.Logger;

public class StringRequest {

    private OfferType sdkType;

    public void send(String offerId, OfferType sdkType) {
        this.sdkType = sdkType;
        try {
            // Both callbacks are empty, so send gives no feedback. An ApiException from building
            // the URL is only printed.
            requestAsync(new StringListener() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onError(String e) {

                }
            }, offerId, sdkType);
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    public StringTask requestAsync(StringListener listener, String offerId, OfferType sdkType) throws ApiException {
        String url = ApiUrls.buildRegisterImpressionUrl(offerId, sdkType);
        // Written before execute, because the task's JSON error handler reads it from the worker
        // thread.
        this.sdkType = sdkType;

        StringTask requestAsyncTask = new StringTask(listener);
        // The String[] is passed as the varargs array itself, so doInBackground can cast it back
        // to String[].
        requestAsyncTask.execute(new String[]{url});

        return requestAsyncTask;
    }



    class StringTask extends AsyncTask {
        private StringListener listener;
        private String url;
        private String responseBody;

        StringTask(StringListener listener) {
            this.listener = listener;
        }

        protected String runRequest(String... requests) {
            String result = null;

            try {
                String url = requests[0];
                Log.w("1111"," requestUrl = " +url );
                this.url = url;
                String responseJson = ApiRequest.fetchResponse(url);
                result = responseJson;
                this.responseBody = responseJson;
                Log.v("responseJson", "responseJson: " + responseJson);
            } catch (UnknownHostException e) {
                // Each failure type yields the same "error" sentinel, so a listener cannot tell a
                // timeout from a parse failure.
                result = "error";
            } catch (SocketTimeoutException e) {
                result = "error";
            } catch (JSONException e) {
                // error to log -> json parsing error
                ErrorLogger.getInstance().logJsonError(sdkType, this.url, this.responseBody);
                result = "error";
            } catch (ApiException e) {
                result = "error";
            } catch (Exception e) {
                Logger.log(e.getMessage());
                result = "error";
            }

            return result;
        }

        protected void deliverResult(String result) {
            // Compares against the sentinel, so a server body that is exactly "error" is also sent
            // to onError.
            if (!result.equals("error")) {
                listener.onSuccess(result);
            } else {
                listener.onError(result);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((String) result);
        }
    }

    public interface StringListener {
        void onSuccess(String questionnaire);
        void onError(String ex);
    }

}
