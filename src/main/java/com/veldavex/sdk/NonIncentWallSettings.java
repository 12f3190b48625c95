package com.veldavex.sdk;

public class NonIncentWallSettings extends ToolSettings {
    private static final NonIncentWallSettings INSTANCE = new NonIncentWallSettings();

    public static NonIncentWallSettings getInstance() {
        return INSTANCE;
    }
}
