package com.veldavex.sdk.model;

import com.veldavex.sdk.model.enums.AnswerType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Question implements Serializable {
    private String id;
    private String text;
    private int answerTypeId;
    /**
     * No constructor sets this. It stays null until setAnswerType is called, unlike answerTypeId.
     */
    private AnswerType type;
    private ArrayList<Answer> answers;

    public Question(String id, String text, int answerTypeId, ArrayList<Answer> answers) {
        this.id = id;
        this.text = text;
        this.answerTypeId = answerTypeId;
        this.answers = answers;
    }

    /**
     * This starts with an empty list, so getAnswers never returns null for questions built this
     * way.
     */
    public Question(String id, String text, int answerTypeId) {
        this(id, text, answerTypeId, new ArrayList<Answer>());
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getAnswerTypeId() {
        return answerTypeId;
    }

    public AnswerType getType() {
        return type;
    }

    public void setAnswerType(AnswerType type) {
        this.type = type;
    }

    public List<Answer> getAnswers() {
        return answers;
    }
}
