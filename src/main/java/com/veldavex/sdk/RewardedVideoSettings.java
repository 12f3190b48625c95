package com.veldavex.sdk;

public class RewardedVideoSettings extends ToolSettings {
    private static final RewardedVideoSettings INSTANCE = new RewardedVideoSettings();

    public static RewardedVideoSettings getInstance() {
        return INSTANCE;
    }
}
