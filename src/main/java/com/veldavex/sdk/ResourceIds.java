package com.veldavex.sdk;

/**
 * The SDK's resource ids used by the survey question screens.
 */
public class ResourceIds {

    public static class LayoutIds {
        public static final int ot_input_fragment = R.layout.ot_input_fragment;
        public static final int ot_multiselect_fragment = R.layout.ot_multiselect_fragment;
        public static final int ot_checkbox = R.layout.ot_checkbox;
        public static final int ot_switch_fragment = R.layout.ot_switch_fragment;
        public static final int ot_radio_button = R.layout.ot_radio_button;
    }

    public static class ViewIds {
        public static final int input_question_txt = R.id.input_question_txt;
        public static final int input_answer_edit = R.id.input_answer_edit;
        public static final int checkbox_layout = R.id.checkbox_layout;
        public static final int multiselect_question_txt = R.id.multiselect_question_txt;
        public static final int switch_question_txt = R.id.switch_question_txt;
        public static final int radio_group = R.id.radio_group;
    }
}
