package com.crashlytics.android.analytics;

import android.app.Activity;
import android.os.Bundle;

import io.fabric.sdk.android.ActivityLifecycleManager;

/**
 * Turns activity lifecycle calls into analytics events and tells the background detector about
 * resume and pause.
 */
class g extends ActivityLifecycleManager.Callbacks {
    private final z analyticsManager;
    private final k backgroundManager;

    public g(z analyticsManager, k backgroundManager) {
        this.analyticsManager = analyticsManager;
        this.backgroundManager = backgroundManager;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
        this.analyticsManager.a(activity, ab.b_2.START);
    }

    public void onActivityResumed(Activity activity) {
        this.analyticsManager.a(activity, ab.b_2.RESUME);
        // Resume cancels any pending background notice.
        this.backgroundManager.a();
    }

    public void onActivityPaused(Activity activity) {
        this.analyticsManager.a(activity, ab.b_2.PAUSE);
        // Pause starts the delayed background check.
        this.backgroundManager.b();
    }

    public void onActivityStopped(Activity activity) {
        this.analyticsManager.a(activity, ab.b_2.STOP);
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
