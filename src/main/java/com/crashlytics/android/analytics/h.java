package com.crashlytics.android.analytics;

import android.annotation.SuppressLint;
import android.content.Context;

import io.fabric.sdk.android.services.persistence.PreferenceStore;
import io.fabric.sdk.android.services.persistence.PreferenceStoreImpl;

class h {
    private final PreferenceStore prefStore;

    /**
     * Reads and writes a flag in the preferences store named "settings".
     */
    public static h a(Context context) {
        return new h(new PreferenceStoreImpl(context, "settings"));
    }

    h(PreferenceStore prefStore) {
        this.prefStore = prefStore;
    }

    @SuppressLint({"CommitPrefEdits"})
    public void a() {
        this.prefStore.save(this.prefStore.edit().putBoolean("analytics_launched", true));
    }

    @SuppressLint({"CommitPrefEdits"})
    public boolean b() {
        // Defaults to false, so a fresh install reads as never launched.
        return this.prefStore.get().getBoolean("analytics_launched", false);
    }
}
