package com.veldavex.sdk.videolab;

public class PreferenceStore {
    public void save(String key, String value) {

    }

    public String load(String key) {
        return "";
    }
}
