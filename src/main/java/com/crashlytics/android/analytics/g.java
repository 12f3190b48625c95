package com.crashlytics.android.analytics;

import android.app.Activity;
import android.os.Bundle;

/**
 * Turns activity lifecycle calls into analytics events and tells the background detector about
 * resume and pause.
 */
class g extends b.a.a.a.a_2.b_2 {
    private final z analyticsManager;
    private final k backgroundManager;

    public g(z analyticsManager, k backgroundManager) {
        this.analyticsManager = analyticsManager;
        this.backgroundManager = backgroundManager;
    }

    public void a(Activity activity, Bundle bundle) {
    }

    public void a(Activity activity) {
        this.analyticsManager.a(activity, ab.b_2.START);
    }

    public void b(Activity activity) {
        this.analyticsManager.a(activity, ab.b_2.RESUME);
        // Resume cancels any pending background notice.
        this.backgroundManager.a();
    }

    public void c(Activity activity) {
        this.analyticsManager.a(activity, ab.b_2.PAUSE);
        // Pause starts the delayed background check.
        this.backgroundManager.b();
    }

    public void d(Activity activity) {
        this.analyticsManager.a(activity, ab.b_2.STOP);
    }

    public void b(Activity activity, Bundle bundle) {
    }

    public void e(Activity activity) {
    }
}
