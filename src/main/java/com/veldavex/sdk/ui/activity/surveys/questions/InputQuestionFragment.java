/*
 * Shows one free-text or numeric survey question and turns the typed text into a SurveyAnswer.
 * newInstance packs the question and a numeric flag into the arguments. onCreateView reads the
 * question and makes a fresh answer, and onViewCreated sets the label and keyboard type. getAnswer
 * needs the view to exist already; it hides the keyboard and fills the answer.
 */
package com.veldavex.sdk.ui.activity.surveys.questions;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavex.sdk.ResourceIds.LayoutIds;
import com.veldavex.sdk.ResourceIds.ViewIds;
import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.model.SurveyAnswer;

public class InputQuestionFragment extends QuestionFragment {

    public static String QUESTION_KEY = "input_question_key";
    public static String NUMERIC_KEY = "input_numeric_key";

    /**
     * Read from the arguments, which the platform keeps when it restores the fragment.
     */
    private Question currentQuestion;

    private EditText answerEdit;
    private SurveyAnswer answer;

    /**
     * The question goes into the arguments bundle through putSerializable, so it must be
     * Serializable. isNumeric is read back later in onViewCreated to choose the keyboard.
     */
    public static InputQuestionFragment newInstance(Question question, boolean isNumeric) {
        InputQuestionFragment fragment = new InputQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(QUESTION_KEY, question);
        bundle.putBoolean(NUMERIC_KEY, isNumeric);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentQuestion = (Question) getArguments().getSerializable(QUESTION_KEY);
        // A new answer is made each time the view is created, so a recreated view starts with no
        // value.
        answer = new SurveyAnswer(currentQuestion.getId(), currentQuestion.getType());
        return inflater.inflate(LayoutIds.ot_input_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean isNumeric = getArguments().getBoolean(NUMERIC_KEY);
        TextView txt = (TextView) view.findViewById(ViewIds.input_question_txt);
        answerEdit = (EditText) view.findViewById(ViewIds.input_answer_edit);
        if (isNumeric) answerEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        else answerEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        txt.setText(currentQuestion.getText());
    }

    @Override
    public SurveyAnswer getAnswer() {
        InputMethodManager imm;
        // The keyboard is hidden only when some view in the activity has focus; with none, the
        // hide call is skipped.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The text is trimmed, so input of only spaces becomes an empty value and stays
        // unanswered; for example "  " becomes "".
        String answerTxt = answerEdit.getText().toString().trim();

        answer.setValue(answerTxt);
        if (!answerTxt.isEmpty()) {
            answer.setAnswered(true);
        }

        return answer;
    }

}
