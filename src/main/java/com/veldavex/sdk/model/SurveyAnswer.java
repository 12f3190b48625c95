package com.veldavex.sdk.model;

import com.veldavex.sdk.model.enums.AnswerType;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's answer to one question: one value, or several for a multi-select question.
 */
public class SurveyAnswer {
    private String questionId;
    private AnswerType type;
    /**
     * Stays null until setValue is called, and a null value is sent as the text null.
     */
    private String answer;
    /**
     * Starts empty, so a multi-punch answer with no picks is sent as an empty array. setValues
     * replaces the whole list.
     */
    private List<String> answers = new ArrayList<String>();
    private boolean answered;

    public SurveyAnswer(String questionId, AnswerType type) {
        this.questionId = questionId;
        this.type = type;
    }

    public String getQuestionId() {
        return questionId;
    }

    public AnswerType getType() {
        return type;
    }

    public String getAnswer() {
        return answer;
    }

    public void setValue(String answer) {
        this.answer = answer;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setValues(List<String> answers) {
        this.answers = answers;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
