package com.crashlytics.android.analytics;

import android.annotation.SuppressLint;
import android.content.Context;

class h {
    private final b.a.a.a.a.f.c prefStore;

    /**
     * Reads and writes a flag in the preferences store named "settings".
     */
    public static h a(Context context) {
        return new h(new b.a.a.a.a.f.d(context, "settings"));
    }

    h(b.a.a.a.a.f.c prefStore) {
        this.prefStore = prefStore;
    }

    @SuppressLint({"CommitPrefEdits"})
    public void a() {
        this.prefStore.a(this.prefStore.b().putBoolean("analytics_launched", true));
    }

    @SuppressLint({"CommitPrefEdits"})
    public boolean b() {
        // Defaults to false, so a fresh install reads as never launched.
        return this.prefStore.a().getBoolean("analytics_launched", false);
    }
}
