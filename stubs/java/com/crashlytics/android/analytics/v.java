/* Stand-in for the Answers retry manager (v): allows a send once the wait after the last failure has passed, within the policy. */
package com.crashlytics.android.analytics;

import io.fabric.sdk.android.services.concurrency.internal.RetryState;

class v {
    private final RetryState state;
    private long lastFailure;

    v(RetryState state) {
        this.state = state;
    }

    /** @param now time in nanoseconds (System.nanoTime) */
    public boolean a(long now) {
        long wait = state.getRetryDelay();
        return state.canRetry() && (wait == 0 || now - lastFailure >= wait * 1000000L);
    }

    public void a() {
        state.reset();
    }

    public void b(long now) {
        lastFailure = now;
        state.recordRetry();
    }
}
