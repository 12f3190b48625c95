/*
 * Converts questionnaire and survey-offer JSON into model objects. A response is accepted by the
 * keys it carries, checked in priority order: "questions" (with an optional "intro"), then
 * "surveys" (only on the Questionnaire path), then "redirect_url". If none of these keys is
 * present, the error fields decide which exception is thrown. Questions, whether sent as a single
 * object or as an array, go through the same reading and then applyAnswerTypes, which attaches the
 * AnswerType enum matching the numeric id. Required keys are read with get* methods, so one
 * missing field fails the whole parse with JSONException.
 */
package com.veldavex.sdk.network.parser;

import android.text.TextUtils;

import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.model.Answer;
import com.veldavex.sdk.model.Intro;
import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.model.Questionnaire;
import com.veldavex.sdk.model.Survey;
import com.veldavex.sdk.model.SurveyEntity;
import com.veldavex.sdk.model.enums.AnswerType;
import com.veldavex.sdk.network.request.SurveyRequest.SurveyResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QuestionnaireParser {

    public Questionnaire parseQuestionnaire(final String questionnaire)
            throws JSONException, ApiException {
        JSONObject jsonObj = new JSONObject(questionnaire);
        return parseQuestionnaire(jsonObj);
    }

    public Questionnaire parseQuestionnaire(JSONObject questionnaireJson) throws ApiException, JSONException {
        ArrayList<Question> questions = new ArrayList<Question>();
        SurveyEntity surveyEntity = null;
        // Only one branch runs even when several keys are present, so a response with both
        // questions and surveys yields questions only.
        Questionnaire questionnaireResult = new Questionnaire();

        // check if everything is ok
        if (questionnaireJson.has("questions") || questionnaireJson.has("surveys")
                || questionnaireJson.has("redirect_url")) {

            // And get the other sections of survey

            if (questionnaireJson.has("questions")) {

                // GET INTRO
                if (questionnaireJson.has("intro")) {

                    // An intro is only read alongside questions; all four entry_* fields must
                    // exist, or parseIntro throws JSONException.
                    JSONObject introJSON = questionnaireJson.getJSONObject("intro");
                    Intro introduction = parseIntro(introJSON);
                    questionnaireResult.setIntro(introduction);
                }

                // On Android's org.json, getString returns the value's JSON text whatever its
                // type, so re-tokenizing it shows whether questions is one object or an array, and
                // the typed getter below then fetches it. Any other value type, such as a plain
                // string, adds no questions.
                Object json = new JSONTokener(questionnaireJson.getString("questions")).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject jsonObjectQ = questionnaireJson.getJSONObject("questions");
                    addQuestion(questions, jsonObjectQ);
                } else if (json instanceof JSONArray) {
                    JSONArray jsonArrayQuestions = questionnaireJson.getJSONArray("questions");
                    addQuestions(questions, jsonArrayQuestions);
                }
            } else if (questionnaireJson.has("surveys")) {

                ArrayList<Survey> surveys = new ArrayList<Survey>();

                JSONArray jsonArraySurveys = questionnaireJson.getJSONArray("surveys");
                // currency and default_icon are required here. The default icon goes both to
                // addSurveys, as each survey's fallback, and to SurveyEntity.
                String currency = questionnaireJson.getString("currency");
                String iconUrl = questionnaireJson.getString("default_icon");
                addSurveys(surveys, iconUrl, jsonArraySurveys);
                surveyEntity = new SurveyEntity(surveys, currency, iconUrl);
            } else if (questionnaireJson.has("redirect_url")) {
                String url = questionnaireJson.getString("redirect_url");

                questionnaireResult.setRedirectUrl(url);
            }

            // questions is set even outside the questions branch (as an empty list), while
            // surveyEntity stays null unless surveys were parsed.
            questionnaireResult.setQuestions(questions);
            questionnaireResult.setSurveyEntity(surveyEntity);
        } else {
            // error_desc is read here but only consulted after the embedded-error check below.
            String errorMessage = questionnaireJson.optString("error_desc");

            // A response whose status is Success yet which holds an error object is reported as
            // ApiException 1010 with its error.message, taking precedence over error_desc.
            if (questionnaireJson.has("status")
                    && questionnaireJson.has("error") && questionnaireJson.get("status").equals("Success")) {
                JSONObject err = questionnaireJson.getJSONObject("error");
                String message = err.getString("message");

                throw new ApiException(1010, message, ErrorLevel.ERROR);
            }

            // Otherwise a non-empty error_desc gives ApiException 1008, and a response with
            // neither gives JSONException.
            if (!TextUtils.isEmpty(errorMessage)) {
                throw new ApiException(1008, errorMessage, ErrorLevel.ERROR);
            } else {
                throw new JSONException("Invalid JSON response");
            }

        }

        return questionnaireResult;
    }

    public SurveyResult parseSurveyOffer(final String questionnaire)
            throws JSONException, ApiException {
        JSONObject jsonObj = new JSONObject(questionnaire);
        return parseSurveyOffer(jsonObj);
    }

    public SurveyResult parseSurveyOffer(JSONObject questionnaireJson) throws ApiException, JSONException {
        // Stays null unless questions are sent, so a redirect-only result carries null questions
        // rather than an empty list.
        ArrayList<Question> questions = null;
        SurveyResult surveySurveyResult = new SurveyResult();

        // check if everything is ok
        if (questionnaireJson.has("questions") || questionnaireJson.has("redirect_url")) {

            // And get the other sections of survey

            if (questionnaireJson.has("questions")) {
                questions = new ArrayList<Question>();

                // Same object-or-array detection as in parseQuestionnaire.
                Object json = new JSONTokener(questionnaireJson.getString("questions")).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject jsonObjectQ = questionnaireJson.getJSONObject("questions");
                    addQuestion(questions, jsonObjectQ);
                } else if (json instanceof JSONArray) {
                    JSONArray jsonArrayQuestions = questionnaireJson.getJSONArray("questions");
                    addQuestions(questions, jsonArrayQuestions);
                }
            } else if (questionnaireJson.has("redirect_url")) {
                String url = questionnaireJson.getString("redirect_url");

                surveySurveyResult.setRedirectUrl(url);
            }

            surveySurveyResult.setQuestions(questions);
        } else {
            String errorMessage = questionnaireJson.optString("error_desc");

            // Unlike parseQuestionnaire, error.message alone is enough for ApiException 1010 here,
            // with no status check; an error without a message falls through to error_desc, and an
            // error that isn't an object makes getJSONObject throw JSONException.
            if (questionnaireJson.has("error") &&
                    questionnaireJson.getJSONObject("error").has("message")) {
                String message = questionnaireJson.getJSONObject("error").getString("message");

                throw new ApiException(1010, message, ErrorLevel.ERROR);
            }

            if (!TextUtils.isEmpty(errorMessage)) {
                throw new ApiException(1008, errorMessage, ErrorLevel.ERROR);
            } else {
                throw new JSONException("Invalid JSON response");
            }

        }

        return surveySurveyResult;
    }

    /**
     * Reads one question: questionId, questionText and answerType are required, and answer, when
     * present, must be an array of objects that each have answerId and answerText. A question
     * without answer uses the shorter Question constructor.
     */
    private void addQuestion(ArrayList<Question> questions, JSONObject jsonObjectQ)
            throws ApiException, JSONException {
        String questionId = jsonObjectQ.getString("questionId");
        String questionText = jsonObjectQ.getString("questionText");
        int answerType = jsonObjectQ.getInt("answerType");

        if (jsonObjectQ.has("answer")) {
            JSONArray answersArray = jsonObjectQ.getJSONArray("answer");
            ArrayList<Answer> answers = new ArrayList<Answer>();
            for (int s = 0; s < answersArray.length(); s++) {
                JSONObject answerJson = answersArray.getJSONObject(s);
                answers.add(new Answer(answerJson.getString("answerId"),
                        answerJson.getString("answerText")));
            }

            questions.add(new Question(questionId, questionText, answerType,
                    answers));
        } else {
            questions.add(new Question(questionId, questionText, answerType));
        }

        // Runs over the whole list, not just the question added here.
        applyAnswerTypes(questions);
    }


    private void addQuestions(ArrayList<Question> questions, JSONArray questionnaireJson)
            throws ApiException, JSONException {
        // Add questions and if need answers
        for (int i = 0; i < questionnaireJson.length(); i++) {
            JSONObject questionJson = questionnaireJson.getJSONObject(i);
            String questionId = questionJson.getString("questionId");
            String questionText = questionJson.getString("questionText");
            int answerType = questionJson.getInt("answerType");

            if (questionJson.has("answer")) {
                JSONArray answersArray = questionJson.getJSONArray("answer");
                ArrayList<Answer> answers = new ArrayList<Answer>();
                for (int s = 0; s < answersArray.length(); s++) {
                    JSONObject answerJson = answersArray.getJSONObject(s);
                    answers.add(new Answer(answerJson.getString("answerId"),
                            answerJson.getString("answerText")));
                }

                questions.add(new Question(questionId, questionText, answerType,
                        answers));
            } else {
                questions.add(new Question(questionId, questionText, answerType));
            }

            // Called once per added question, so earlier questions are mapped again on each pass;
            // after the loop, every question in the list has been through the mapping.
            applyAnswerTypes(questions);
        }
    }

    /**
     * Every survey needs offer_desc, offer_id, offer_name and payout, all read as strings, so a
     * numeric payout such as 2.5 arrives as "2.5".
     */
    private void addSurveys(ArrayList<Survey> surveys, String icon_url, JSONArray surveysJson)
            throws ApiException, JSONException {

        String offerDesc = null;
        String offerId = null;
        String offerName = null;
        String payout = null;
        String iconUrl = null;
        for (int i = 0; i < surveysJson.length(); i++) {
            JSONObject survJson = surveysJson.getJSONObject(i);
            offerDesc = survJson.getString("offer_desc");
            offerId = survJson.getString("offer_id");
            offerName = survJson.getString("offer_name");
            payout = survJson.getString("payout");
            // each survey falls back to the default icon unless it has its own
            iconUrl = icon_url;
            if (survJson.has("offer_custom_icon")) {
                iconUrl = survJson.getString("offer_custom_icon");
            }

            surveys.add(new Survey(offerDesc, offerId, offerName, payout, iconUrl));
        }

    }

    private Intro parseIntro(JSONObject introJSON) throws ApiException, JSONException {
        Intro result;

        String entry_text = introJSON.getString("entry_text");
        String entry_title = introJSON.getString("entry_title");
        String entry_body = introJSON.getString("entry_body");
        String entry_footer = introJSON.getString("entry_footer");

        result = new Intro(entry_text, entry_title, entry_body, entry_footer);

        return result;
    }

    /**
     * Matches answerTypeId against the enum values: 1 NUMERIC, 3 MULTI_PUNCH, 4 SINGLE_PUNCH, 2
     * TEXT. For any other id, such as 7, setAnswerType is never called on that question.
     */
    private void applyAnswerTypes(final ArrayList<Question> questions) {
        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);

            if (question.getAnswerTypeId() == AnswerType.NUMERIC.getValue())
                question.setAnswerType(AnswerType.NUMERIC);
            else if (question.getAnswerTypeId() == AnswerType.MULTI_PUNCH.getValue())
                question.setAnswerType(AnswerType.MULTI_PUNCH);
            else if (question.getAnswerTypeId() == AnswerType.SINGLE_PUNCH.getValue())
                question.setAnswerType(AnswerType.SINGLE_PUNCH);
            else if (question.getAnswerTypeId() == AnswerType.TEXT.getValue())
                question.setAnswerType(AnswerType.TEXT);
        }
    }
}
