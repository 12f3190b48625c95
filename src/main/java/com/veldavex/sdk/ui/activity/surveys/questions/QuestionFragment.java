package com.veldavex.sdk.ui.activity.surveys.questions;

import android.support.v4.app.h;

import com.veldavex.sdk.model.SurveyAnswer;

/**
 * One survey question on screen; gives the answer the user chose.
 */
public abstract class QuestionFragment extends h {

    public abstract SurveyAnswer getAnswer();
}
