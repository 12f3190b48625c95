/*
 * Loads the questions for one survey offer on a background thread and hands them, with a redirect
 * URL, to a SurveyListener on the main thread. requestSurveys stores the offer id on this
 * SurveyRequest, builds that offer's survey URL and starts a SurveyTask. runRequest fetches the
 * body and lets QuestionnaireParser.parseSurveyOffer build a SurveyResult. Any exception becomes a
 * SurveyTaskResult holding an ApiException, and deliverResult picks the callback. The task reads
 * the stored offerId only when logging a JSON error, so it reflects the latest call on this
 * instance.
 */
package com.veldavex.sdk.network.request;

import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

import com.veldavex.sdk.api.ApiUrls;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.network.parser.QuestionnaireParser;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.util.Logger;

public class SurveyRequest extends ApiRequest {
    /**
     * Shared by every SurveyTask started from this instance and overwritten by each requestSurveys
     * call.
     */
    private String offerId;

    public SurveyTask requestSurveys(SurveyListener listener, String offerId) throws ApiException {
        // Stored before the task starts, so the JSON error handler can read it on the worker
        // thread.
        this.offerId = offerId;
        String url = ApiUrls.buildGetSurveysUrl(offerId);

        SurveyTask requestAsyncTask = new SurveyTask(listener);
        requestAsyncTask.execute(new String[]{url});

        return requestAsyncTask;
    }

    /**
     * Plain holder returned by the parser. Both fields stay null until their setters run.
     */
    public static class SurveyResult {
        private ArrayList<Question> questions;
        private String redirectUrl;

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }

        public ArrayList<Question> getQuestions() {
            return questions;
        }

        public void setQuestions(ArrayList<Question> questions) {
            this.questions = questions;
        }
    }

    public class SurveyTask extends AsyncTask {
        private SurveyListener listener;
        private String url;
        private String responseBody;

        SurveyTask(SurveyListener listener) {
            this.listener = listener;
        }

        protected SurveyTaskResult runRequest(String... requests) {
            SurveyTaskResult result = null;

            try {
                // Only the first URL is used. requestSurveys always passes exactly one.
                String url = requests[0];
                this.url = url;
                String responseJson = ApiRequest.fetchResponse(url);
                // Saved ahead of parsing so the error log keeps the raw body.
                this.responseBody = responseJson;
                QuestionnaireParser jsonParser = new QuestionnaireParser();
                SurveyResult response = jsonParser.parseSurveyOffer(responseJson);

                result = new SurveyTaskResult(response);

            } catch (UnknownHostException e) {
                result = new SurveyTaskResult(ErrorFactory.create(1005,
                        "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                result = new SurveyTaskResult(ErrorFactory.create(1006,
                        "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                // error to log -> json parsing error
                ErrorLogger.getInstance().logJsonErrorForOffer(OfferType.SURVEYS, this.url, this.responseBody, offerId);
                // The offer id in the log ties a malformed survey to its offer. The parser's
                // message becomes the user-facing text under code 1007.
                result = new SurveyTaskResult(ErrorFactory.create(1007, e.getMessage(),
                        ErrorLevel.ERROR));
            } catch (ApiException e) {
                // ApiExceptions from fetching or parsing keep their own code. This catch must stay
                // above the generic Exception one.
                result = new SurveyTaskResult(e);
            } catch (Exception e) {
                Logger.log(e.getMessage());
                // Any remaining failure becomes code 1000, with only its message logged.
                result = new SurveyTaskResult(ErrorFactory.create(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.",
                        ErrorLevel.ERROR));
            }

            return result;
        }

        protected void deliverResult(SurveyTaskResult result) {
            // Called on the main thread. The survey constructor leaves error null, so null means
            // success.
            if (result.getError() == null) {
                listener.onSuccess(result.getSurvey());
            } else {
                listener.onError(result.getError());
            }
        }

        /**
         * Carries either a SurveyResult or an ApiException, set by its constructor; the other
         * stays null.
         */
        class SurveyTaskResult {
            private ApiException error;
            private SurveyResult survey;

            public SurveyResult getSurvey() {
                return survey;
            }

            public SurveyTaskResult(SurveyResult survey) {
                this.survey = survey;
            }

            public SurveyTaskResult(ApiException error) {
                this.error = error;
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
            deliverResult((SurveyTaskResult) result);
        }
    }

    public interface SurveyListener {
        void onSuccess(SurveyResult questionnaire);
        void onError(ApiException e);
    }

}
