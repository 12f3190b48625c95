package com.veldavex.sdk;

public class SurveysSettings extends ToolSettings {
    private static final SurveysSettings INSTANCE = new SurveysSettings();

    public static SurveysSettings getInstance() {
        return INSTANCE;
    }
}
