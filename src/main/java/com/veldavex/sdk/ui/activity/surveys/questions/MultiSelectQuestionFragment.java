/*
 * Shows one survey question as a list of checkboxes and collects the value of every checked option
 * into a SurveyAnswer. newInstance stores the question in the arguments. onCreateView reads it,
 * makes a fresh answer and keeps the container; onViewCreated sets the label and builds one
 * checkbox per option. getAnswer then maps checkbox positions back to the question's answer list,
 * so it must run after the view is created.
 */
package com.veldavex.sdk.ui.activity.surveys.questions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavex.sdk.ResourceIds.LayoutIds;
import com.veldavex.sdk.ResourceIds.ViewIds;
import com.veldavex.sdk.model.Question;
import com.veldavex.sdk.model.SurveyAnswer;
import com.veldavex.sdk.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectQuestionFragment extends QuestionFragment {

    public static String MULTI_QUESTION_KEY = "multi_question_key";
    /**
     * Read from the arguments, which the platform keeps when it restores the fragment.
     */
    private Question currentQuestion;
    private LinearLayout checkBoxLayout;
    private SurveyAnswer answer;

    /**
     * Kept from onCreateView and passed as the parent when each checkbox is inflated. Attach is
     * false, so the checkboxes end up in checkBoxLayout instead.
     */
    private ViewGroup container;

    public static MultiSelectQuestionFragment newInstance(Question question) {
        MultiSelectQuestionFragment fragment = new MultiSelectQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MULTI_QUESTION_KEY, question);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentQuestion = (Question) getArguments().getSerializable(MULTI_QUESTION_KEY);
        answer = new SurveyAnswer(currentQuestion.getId(), currentQuestion.getType());
        this.container = container;
        return inflater.inflate(LayoutIds.ot_multiselect_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        checkBoxLayout = (LinearLayout) view.findViewById(ViewIds.checkbox_layout);
        TextView txt = (TextView) view.findViewById(ViewIds.multiselect_question_txt);
        txt.setText(currentQuestion.getText());
        addCheckBoxes(view);
    }

    /**
     * Adds the checkboxes in the order of the question's answer list; getAnswer relies on child
     * i matching answer i.
     */
    private void addCheckBoxes(View view) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams params;
        CheckBox checkBox;
        // The top gap above each checkbox, computed once before the loop.
        int margin = DimensionUtils.dpToPx(getActivity(), 5.0F);

        for (int i = 0; i < currentQuestion.getAnswers().size(); i++) {
            checkBox = (CheckBox) inflater.inflate(LayoutIds.ot_checkbox, container, false);
            checkBox.setText(currentQuestion.getAnswers().get(i).getText());

            // New params are made for each checkbox, so each one gets its own margin object.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(0, margin, 0, 0);
            checkBox.setLayoutParams(params);
            checkBoxLayout.addView(checkBox);
        }
    }

    @Override
    public SurveyAnswer getAnswer() {
        CheckBox view;
        List<String> chooseBox = new ArrayList<String>();
        for (int i = 0; i < checkBoxLayout.getChildCount(); i++) {
            view = (CheckBox) checkBoxLayout.getChildAt(i);
            if (view.isChecked()) {
                // Position i is used as the index into the answer list. This holds because
                // addCheckBoxes adds one child per answer, in order. The answer's value is stored,
                // not its display text.
                chooseBox.add(currentQuestion.getAnswers().get(i).getValue());
            }

        }


        answer.setValues(chooseBox);
        // With nothing checked, the values are still set, to an empty list, but answered is not
        // changed.
        if (chooseBox.size() > 0) {
            answer.setAnswered(true);
        }
        return answer;
    }
}
