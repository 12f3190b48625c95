package com.veldavex.sdk.model;

import java.util.ArrayList;

/**
 * A surveys answer: questions (with an optional intro), the survey list, or a url to go to.
 */
public class Questionnaire {
    /**
     * Every field starts null, and only the ones the server's answer fills are set.
     */
    private Intro intro;
    private String redirectUrl;
    private ArrayList<Question> questions;
    private SurveyEntity surveyEntity;

    public Intro getIntro() {
        return intro;
    }

    public void setIntro(Intro intro) {
        this.intro = intro;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /**
     * This returns null if setQuestions was never called.
     */
    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Question> questions) {
        this.questions = questions;
    }

    public SurveyEntity getSurveyEntity() {
        return surveyEntity;
    }

    public void setSurveyEntity(SurveyEntity surveyEntity) {
        this.surveyEntity = surveyEntity;
    }
}
