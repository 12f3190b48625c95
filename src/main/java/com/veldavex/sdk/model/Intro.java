package com.veldavex.sdk.model;

/**
 * The text shown before the profiler questions.
 */
public class Intro {
    private String entryText;
    private String entryTitle;
    private String entryBody;
    private String entryFooter;

    /**
     * All four texts are stored as given, but only the title can be read back.
     */
    public Intro(String entryText, String entryTitle, String entryBody, String entryFooter) {
        this.entryText = entryText;
        this.entryTitle = entryTitle;
        this.entryBody = entryBody;
        this.entryFooter = entryFooter;
    }

    public String getEntryTitle() {
        return entryTitle;
    }
}
