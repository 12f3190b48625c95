/*
 * requestSurvey stores the offer id on the outer object and passes the answer list to a SurveyTask
 * through execute. The task's background step turns the list into a JSON string with answersToJson
 * and posts it as the "data" form field to the set-answers URL for that offer. It then parses the
 * first reply element into a Questionnaire. The task keeps the request URL and the reply so that a
 * parse failure can be logged to ErrorLogger together with the offer id. deliverResult passes on
 * either the questionnaire or an ApiException with code 1005, 1006, 1007 or 1010.
 */
package com.veldavex.sdk.network.request;

import android.os.AsyncTask;

import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.model.Questionnaire;
import com.veldavex.sdk.model.SurveyAnswer;
import com.veldavex.sdk.model.enums.AnswerType;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.network.MultipartRequest;
import com.veldavex.sdk.api.ApiUrls;
import com.veldavex.sdk.network.parser.QuestionnaireParser;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the answers given so far (to set_answers) and hands the questionnaire the server answers
 * with to a listener on the main thread.
 */
public class SurveyAnswersRequest extends ApiRequest {

    public String offerId;

    /**
     * The list travels as the single varargs element of execute, and fetchSurvey reads it as
     * requests[0]. offerId, by contrast, is read from the outer field during the background step.
     */
    public SurveyTask requestSurvey(List<SurveyAnswer> answers, String offerId, SurveyListener listener) {

        this.offerId = offerId;

        SurveyTask task = new SurveyTask(listener);
        task.execute(answers);

        return task;
    }

    /**
     * Builds a JSON object by string concatenation, mapping each question id to an array of quoted
     * answer strings; single answers also become one-element arrays. For example, answer 3 to
     * question q1 plus a multi-punch answer [1, 2] to q2 gives {"q1":["3"], "q2":["1","2"]}. Each
     * value passes through String.valueOf and JSONObject.quote, so numbers become JSON strings and
     * special characters are escaped.
     */
    private String answersToJson(List<SurveyAnswer> answers) {

        String respAnswer = "{";

        for (int i = 0; i < answers.size(); i++) {

            SurveyAnswer answer = answers.get(i);

            if (answer.getType() == AnswerType.MULTI_PUNCH) {

                // Items are joined with commas and no trailing comma after the last one; an empty
                // multi-punch list gives [].
                String arrayOfAnswers = "";
                for (int j = 0; j < answer.getAnswers().size(); j++) {

                    String index = JSONObject.quote(String.valueOf(answer.getAnswers().get(j)));
                    if (j + 1 != answer.getAnswers().size()) {
                        index += ",";
                    }

                    arrayOfAnswers += index;
                }

                respAnswer += "\"" + answer.getQuestionId() + "\":[" + arrayOfAnswers + "]";

            } else {

                respAnswer += "\"" + answer.getQuestionId() + "\":["
                        + JSONObject.quote(String.valueOf(answer.getAnswer())) + "]";

            }

            // Only the last answer closes the object; every earlier one is followed by a comma and
            // a space.
            if (i + 1 == answers.size()) {
                respAnswer += "}";
            } else {
                respAnswer += ", ";
            }
        }

        // The closing brace is added after the last answer, so an empty list closes here.
        return answers.isEmpty() ? "{}" : respAnswer;

    }

    public class SurveyTask extends AsyncTask<List<SurveyAnswer>, Void, SurveyTask.SurveyResult> {

        private SurveyListener listener;

        private String requestUrl;
        private String responseJson;

        public SurveyTask(SurveyListener listener) {
            this.listener = listener;
        }

        @Override
        protected SurveyResult doInBackground(List<SurveyAnswer>... requests) {
                return fetchSurvey(requests);
        }

        @Override
        protected void onPostExecute(SurveyResult result) {
            deliverResult(result);
        }

        /**
         * Each failure becomes a SurveyResult rather than an exception. A null answer list, for
         * instance, fails inside answersToJson and ends up in the final catch with code 1010.
         */
        protected SurveyResult fetchSurvey(List<SurveyAnswer>... requests) {

            String charset = "UTF-8";

            try {

                List<SurveyAnswer> answers = requests[0];

                String requestData = answersToJson(answers);

                String url = ApiUrls.buildSetAnswersUrl(offerId);
                requestUrl = url + requestData;

                MultipartRequest multipart = new MultipartRequest(url, charset);

                multipart.addFormField("data", requestData);

                // The value set just above is replaced here, so requestUrl ends up as the URL
                // followed by multipart.getLog(). It is read only by the parse-error log.
                requestUrl = url + multipart.getLog();

                List<String> response = multipart.finish();

                // A null or empty reply throws an Exception without a message, and the final catch
                // turns it into code 1010 with the default text.
                if (response == null || response.isEmpty()) {
                    throw new Exception();
                }

                // The reply is stored before parsing, so the JSONException handler can log the
                // exact body that failed.
                responseJson = response.get(0);

                QuestionnaireParser parser = new QuestionnaireParser();

                Questionnaire questionnaire = parser.parseQuestionnaire(response.get(0));
                return new SurveyResult(questionnaire);

            } catch (UnknownHostException e) {
                // no internet connection
                return new SurveyResult(ErrorFactory.create(1005,
                        "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                return new SurveyResult(ErrorFactory.create(1006,
                        "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                // could not parse properly
                ErrorLogger.getInstance().logRequestError(OfferType.SURVEYS, requestUrl, responseJson, offerId);
                // Unlike the other logging calls in these requests, this one also passes the offer
                // id, taken from the outer field.
                return new SurveyResult(ErrorFactory.create(1007,
                        "The request did not succeed, unable to parse the response", ErrorLevel.ERROR));
            } catch (Exception e) {
                // some other error

                Logger.log(e.getMessage());

                // When the exception has its own message, that message reaches the listener;
                // otherwise the fixed text below is used. Both cases get code 1010.
                String message = e.getMessage();

                if (message == null) {
                    message = "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.";
                }

                return new SurveyResult(ErrorFactory.create(1010,
                        message, ErrorLevel.ERROR));
            }
        }

        /**
         * Runs on the main thread from onPostExecute; a null error is the only success test.
         */
        protected void deliverResult(SurveyResult result) {
            if (result.getError() == null) {
                listener.onSurveyReceived(result.getQuestionnaire());
            } else {
                ApiException error = result.getError();
                listener.onError(error);
            }
        }

        /**
         * This class wraps the result of a surveys request. If an error occured it will
         * contain the ApiException object. Otherwise it will contain the plain survey data.
         */
        class SurveyResult {

            /**
             * Only one of these two fields is set, depending on which constructor built the
             * result.
             */
            private Questionnaire questionnaire;

            private ApiException error;

            public SurveyResult(Questionnaire questionnaire) {
                this.questionnaire = questionnaire;
            }

            public Questionnaire getQuestionnaire() {
                return this.questionnaire;
            }


            public SurveyResult(ApiException error) {
                this.error = error;
            }

            public ApiException getError() {
                return this.error;
            }

        }
    }

    /**
     * For each task that is not cancelled, exactly one callback runs, on the main thread.
     */
    public interface SurveyListener {
        void onSurveyReceived(Questionnaire questionnaire);

        void onError(ApiException e);
    }

}
