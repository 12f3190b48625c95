/*
 * Posts one analytics event for an offer as a multipart form on a background thread and reports
 * the outcome to an EventListener on the main thread. logEvent reads the app and user ids from the
 * RewardedVideoSettings singleton, wraps them with the offer id and event name in a LogEvent, and
 * starts an EventTask. doInBackground runs runRequest, which sends the form and turns every
 * outcome, each caught exception included, into an EventTaskResult. onPostExecute hands that
 * result to deliverResult, which picks onSuccess or onError.
 */
package com.veldavex.sdk.network.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.veldavex.sdk.RewardedVideoSettings;
import com.veldavex.sdk.api.ApiUrls;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.model.LogEvent;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.network.MultipartRequest;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRequest extends ApiRequest {

    /**
     * Returns a task that has already started, and an AsyncTask runs only once, so each event
     * needs its own call. Android's AsyncTask rules expect execute to be called from the main
     * thread.
     */
    public EventTask logEvent(long offerId, String eventName, EventListener listener) {
        RewardedVideoSettings settingsRVideo = RewardedVideoSettings.getInstance();

        String appId = settingsRVideo.getAppId();
        String pubUserId = settingsRVideo.getUserId();

        EventTask requestAsyncTask = new EventTask(listener);
        // The LogEvent[] is passed as the varargs array itself, so doInBackground receives a
        // LogEvent[] and its cast succeeds. Passing a bare LogEvent would wrap it in an Object[],
        // and the cast would throw ClassCastException.
        requestAsyncTask.execute(new LogEvent[]{new LogEvent(offerId, appId, pubUserId, eventName)});

        return requestAsyncTask;
    }

    public class EventTask extends AsyncTask {
        private EventListener listener;
        private String url;
        private String offerIdText;
        /**
         * Set before parsing so that a JSONException can be logged together with the raw body.
         */
        private String responseBody;

        public EventTask(EventListener listener) {
            this.listener = listener;
        }

        protected EventTaskResult runRequest(LogEvent... requests) {
            EventTaskResult result = null;

            String charset = "UTF-8";
            try {
                // Only the first LogEvent is read. An empty array throws
                // ArrayIndexOutOfBoundsException, which the generic handler below maps to code
                // 1000.
                LogEvent eventParams = requests[0];

                String url = ApiUrls.buildLogEventUrl();
                this.url = url;
                offerIdText = String.valueOf(eventParams.getOfferId());

                MultipartRequest multipart = new MultipartRequest(url, charset);
                multipart.addHeader("User-Agent", "VeldaVexAndroidSdk");

                multipart.addFormField("offer_id", Long.toString(eventParams.getOfferId()));
                multipart.addFormField("app_id", eventParams.getAppId());
                multipart.addFormField("pub_id", eventParams.getPubId());
                multipart.addFormField("pub_user_id", eventParams.getPubUserId());
                multipart.addFormField("event_name", eventParams.getEventName());

                // This changes only the URL kept for error logging, because the multipart request
                // was already built from the plain url.
                this.url += multipart.getLog();

                List<String> response = multipart.finish();

                // A null or empty response is a success with description "". optString gives ""
                // when error_desc is absent, so {"status":"ok"} also yields "". {"error_desc":"Bad
                // offer"} returns "Bad offer" as the description, and deliverResult passes that to
                // onSuccess.
                if (response != null && response.size() > 0) {
                    this.responseBody = response.get(0);
                    JSONObject jsonObject = new JSONObject(response.get(0));
                    String errorMsg = jsonObject.optString("error_desc");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        result = new EventTaskResult(errorMsg);
                        return result;
                    }
                }
                result = new EventTaskResult("");
            } catch (UnknownHostException e) {
                // Unknown host maps to 1005 and timeout to 1006. Both handlers must stay above the
                // generic Exception catch, which would otherwise absorb these exceptions.
                result = new EventTaskResult(ErrorFactory.create(1005,
                        "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                result = new EventTaskResult(ErrorFactory.create(1006,
                        "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                // Only parse failures reach ErrorLogger, with the URL plus the multipart log, the
                // raw body and the offer id.
                ErrorLogger.getInstance().logJsonErrorForOffer(OfferType.REWARDED_VIDEO, this.url, this.responseBody, this.offerIdText);
                result = new EventTaskResult(ErrorFactory.create(1007,
                        "The request did not succeed, unable to parse the response", ErrorLevel.ERROR));
            } catch (Exception e) {
                Logger.log(e.getMessage());
                result = new EventTaskResult(ErrorFactory.create(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.",
                        ErrorLevel.ERROR));
            }

            return result;
        }

        protected void deliverResult(EventTaskResult result) {
            // A result built from a description keeps a null error, so a null error is the success
            // test.
            if (result.getError() == null) {
                listener.onSuccess(result.getDescription());
            } else {
                listener.onError(result.getError());
            }
        }

        class EventTaskResult {
            private ApiException error;
            private String description;

            public EventTaskResult(String description) {
                this.description = description;
            }

            public EventTaskResult(ApiException error) {
                this.error = error;
            }

            public ApiException getError() {
                return error;
            }

            public String getDescription() {
                return description;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runRequest((LogEvent[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((EventTaskResult) result);
        }
    }

    public interface EventListener {
        void onSuccess(String msg);
        void onError(ApiException e);
    }
}
