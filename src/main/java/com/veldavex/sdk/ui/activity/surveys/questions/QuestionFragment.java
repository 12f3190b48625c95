package com.veldavex.sdk.ui.activity.surveys.questions;

import android.support.v4.app.Fragment;

import com.veldavex.sdk.model.SurveyAnswer;

/**
 * One survey question on screen; gives the answer the user chose.
 */
public abstract class QuestionFragment extends Fragment {

    /**
     * Each subclass builds the answer from its own question's views.
     */
    public abstract SurveyAnswer getAnswer();
}
