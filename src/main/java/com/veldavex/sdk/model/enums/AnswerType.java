/*
 * Maps each answer kind to the integer id a question's answerType field holds.
 */
package com.veldavex.sdk.model.enums;

public enum  AnswerType {

    NUMERIC(1),
    TEXT(2),
    MULTI_PUNCH(3),
    SINGLE_PUNCH(4);

    private final int value;
    private AnswerType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
