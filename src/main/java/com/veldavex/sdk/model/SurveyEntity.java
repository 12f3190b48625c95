package com.veldavex.sdk.model;

import java.util.ArrayList;

/**
 * The survey list with its currency and the icon of surveys that have none of their own.
 */
public class SurveyEntity {
    private ArrayList<Survey> surveys;
    private String currency;
    /**
     * Stored, but this class has no getter for it.
     */
    private String defaultIconUrl;

    /**
     * The list is kept by reference, not copied.
     */
    public SurveyEntity(ArrayList<Survey> surveys, String currency, String defaultIconUrl) {
        this.surveys = surveys;
        this.currency = currency;
        this.defaultIconUrl = defaultIconUrl;
    }

    public ArrayList<Survey> getSurveys() {
        return surveys;
    }

    public String getCurrency() {
        return currency;
    }
}
