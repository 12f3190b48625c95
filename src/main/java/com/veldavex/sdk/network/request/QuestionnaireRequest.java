/*
 * Downloads the questionnaire from the surveys URL on a background thread and passes the parsed
 * Questionnaire to a QuestionnaireListener on the main thread. requestQuestionnaire builds the URL
 * and starts a QuestionnaireTask. runRequest fetches the body with ApiRequest.fetchResponse and
 * hands it to QuestionnaireParser.parseQuestionnaire. The outcome, whether a questionnaire or an
 * ApiException, is wrapped in a QuestionnaireTaskResult that deliverResult routes to onSuccess or
 * onError.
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
import com.veldavex.sdk.model.Questionnaire;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.network.parser.QuestionnaireParser;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.util.Logger;

public class QuestionnaireRequest extends ApiRequest {

    public QuestionnaireTask requestQuestionnaire(QuestionnaireListener listener) throws ApiException {
        String url = ApiUrls.buildSurveysUrl();

        QuestionnaireTask requestAsyncTask = new QuestionnaireTask(listener);
        // The String[] reaches doInBackground unchanged, which lets the cast to String[] succeed.
        requestAsyncTask.execute(new String[]{url});

        return requestAsyncTask;
    }

    public class QuestionnaireTask extends AsyncTask {
        private QuestionnaireListener listener;
        private String url;
        private String responseBody;

        QuestionnaireTask(QuestionnaireListener listener) {
            this.listener = listener;
        }

        protected QuestionnaireTaskResult runRequest(String... requests) {
            QuestionnaireTaskResult result = null;

            try {
                // Reads only the first URL. The single-element array from requestQuestionnaire
                // always supplies one.
                String url = requests[0];
                this.url = url;
                String responseJson = ApiRequest.fetchResponse(url);
                // Saved before parsing so the JSON error log below can include the raw body.
                this.responseBody = responseJson;
                QuestionnaireParser jsonParser = new QuestionnaireParser();
                Questionnaire response = jsonParser.parseQuestionnaire(responseJson);

                result = new QuestionnaireTaskResult(response);

            } catch (UnknownHostException e) {
                result = new QuestionnaireTaskResult(ErrorFactory.create(1005,
                        "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                result = new QuestionnaireTaskResult(ErrorFactory.create(1006,
                        "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                // error to log -> json parsing error
                ErrorLogger.getInstance().logJsonError(OfferType.SURVEYS, this.url, this.responseBody);
                // Unlike the offer request, this uses the parser's own exception message as the
                // error text, under code 1007.
                result = new QuestionnaireTaskResult(ErrorFactory.create(1007, e.getMessage(),
                        ErrorLevel.ERROR));
            } catch (ApiException e) {
                // ApiExceptions from the fetch or the parser reach the listener unchanged. This
                // catch must precede the generic Exception catch.
                result = new QuestionnaireTaskResult(e);
            } catch (Exception e) {
                Logger.log(e.getMessage());
                // Any other failure is reduced to code 1000, and only its message is logged.
                result = new QuestionnaireTaskResult(ErrorFactory.create(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.",
                        ErrorLevel.ERROR));
            }

            return result;
        }

        protected void deliverResult(QuestionnaireTaskResult result) {
            // Called on the main thread. The questionnaire constructor leaves error null, which
            // marks success.
            if (result.getError() == null) {
                listener.onSuccess(result.getQuestionnaire());
            } else {
                listener.onError(result.getError());
            }
        }

        /**
         * Holds either a questionnaire or an error, never both, as set by whichever constructor
         * was used.
         */
        class QuestionnaireTaskResult {
            private ApiException error;
            private Questionnaire questionnaire;

            public QuestionnaireTaskResult(Questionnaire questionnaire) {
                this.questionnaire = questionnaire;
            }

            public Questionnaire getQuestionnaire() {
                return questionnaire;
            }

            public QuestionnaireTaskResult(ApiException error) {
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
            deliverResult((QuestionnaireTaskResult) result);
        }
    }

    public interface QuestionnaireListener {
        void onSuccess(Questionnaire questionnaire);
        void onError(ApiException e);
    }

}
