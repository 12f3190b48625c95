/*
 * Shows one survey question as a single-choice radio group and records the chosen option's value
 * in a SurveyAnswer. newInstance stores the question in the arguments. onCreateView reads it,
 * makes a fresh answer and keeps the container; onViewCreated sets the label and builds one radio
 * button per option, checking the first. getAnswer maps the checked button's position back to the
 * question's answer list and must run after the view is created.
 */
package com.veldavex.sdk.ui.activity.surveys.questions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldavex.sdk.ResourceIds.LayoutIds;
import com.veldavex.sdk.ResourceIds.ViewIds;
import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.model.SurveyAnswer;
import com.veldavex.sdk.util.DimensionUtils;

public class SwitchQuestionFragment extends QuestionFragment {

    public static String SWITCH_QUESTION_KEY = "switch_question_key";
    /**
     * Read from the arguments, which the platform keeps when it restores the fragment.
     */
    private Question currentQuestion;
    private RadioGroup radioGroup;
    private SurveyAnswer answer;
    /**
     * Passed as the parent when each radio button is inflated, with attach set to false; the
     * buttons are added to radioGroup instead.
     */
    private ViewGroup container;

    public static SwitchQuestionFragment newInstance(Question question) {
        SwitchQuestionFragment fragment = new SwitchQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SWITCH_QUESTION_KEY, question);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentQuestion = (Question) getArguments().getSerializable(SWITCH_QUESTION_KEY);
        answer = new SurveyAnswer(currentQuestion.getId(), currentQuestion.getType());
        this.container = container;

        return inflater.inflate(LayoutIds.ot_switch_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView txt = (TextView) view.findViewById(ViewIds.switch_question_txt);
        txt.setText(currentQuestion.getText());
        addRadioButtons(view);
    }

    /**
     * Adds the buttons in the order of the question's answer list; getAnswer relies on child i
     * matching answer i.
     */
    private void addRadioButtons(View view) {

        int margin = DimensionUtils.dpToPx(getActivity(), 5.0F);

        radioGroup = (RadioGroup) view.findViewById(ViewIds.radio_group);
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RadioGroup.LayoutParams params;
        RadioButton radioButton;


        for (int i = 0; i < currentQuestion.getAnswers().size(); i++) {
            radioButton = (RadioButton) inflater.inflate(LayoutIds.ot_radio_button, container, false);
            radioButton.setText(currentQuestion.getAnswers().get(i).getText());


            // RadioGroup.LayoutParams are used, not LinearLayout's, because the buttons are
            // children of the RadioGroup.
            params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, margin, 0, 0);
            radioButton.setLayoutParams(params);
            radioGroup.addView(radioButton);
        }

        // The first option is selected by default
        if (currentQuestion.getAnswers().size() > 0) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        }
    }

    @Override
    public SurveyAnswer getAnswer() {
        RadioButton view;

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            view = (RadioButton) radioGroup.getChildAt(i);
            if (view.isChecked()) {
                // The loop has no break; if no button is checked, the value is left unchanged.
                answer.setValue(currentQuestion.getAnswers().get(i).getValue());
            }
        }

        // The answer is marked answered even when nothing is checked. When there is at least one
        // option, the first button is checked by default.
        answer.setAnswered(true);
        return answer;
    }

}
