/*
 * Keeps one process-wide list of survey answers, created lazily on the first getInstance call.
 * Callers add answers one at a time, read back the same list object the store holds, and empty it
 * with clearAnswers.
 */
package com.veldavex.sdk.ui.activity.surveys.answers;

import com.veldavex.sdk.model.SurveyAnswer;

import java.util.ArrayList;
import java.util.List;

public class AnswerStore {
    private static AnswerStore instance = null;
    private List<SurveyAnswer> answers;

    protected AnswerStore() {
        answers = new ArrayList<SurveyAnswer>();
    }

    public static AnswerStore getInstance() {
        if (instance == null) {
            instance = new AnswerStore();
        }
        return instance;
    }

    public List<SurveyAnswer> getAnswers() {
        return answers;
    }

    public void addAnswer(SurveyAnswer answer) {
        answers.add(answer);
    }

    public void clearAnswers() {
        answers.clear();
    }

}
