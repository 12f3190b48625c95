/* Stand-in for the Answers retry manager (com.crashlytics.android.answers.RetryManager): allows a send once the wait after the last failure has passed, within the policy. */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.concurrency.internal.RetryState;

class RetryManager {
    private final RetryState state;
    private long lastFailure;

    RetryManager(RetryState state) {
        this.state = state;
    }

    /** @param now time in nanoseconds (System.nanoTime) */
    public boolean canRetry(long now) {
        long wait = state.getRetryDelay();
        return state.canRetry() && (wait == 0 || now - lastFailure >= wait * 1000000L);
    }

    public void reset() {
        state.reset();
    }

    public void recordRetry(long now) {
        lastFailure = now;
        state.recordRetry();
    }
}
