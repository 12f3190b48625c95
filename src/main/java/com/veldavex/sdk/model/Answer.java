package com.veldavex.sdk.model;

import java.io.Serializable;

/**
 * One option of a question: the value sent to the server and the text shown.
 */
public class Answer implements Serializable {
    private String value;
    private String text;

    public Answer(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
