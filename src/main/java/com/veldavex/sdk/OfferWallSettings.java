package com.veldavex.sdk;

public class OfferWallSettings extends ToolSettings {
    private static final OfferWallSettings INSTANCE = new OfferWallSettings();

    public static OfferWallSettings getInstance() {
        return INSTANCE;
    }
}
