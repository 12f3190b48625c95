/* Stand-in for Fabric's retry state (io.fabric.sdk.android.services.concurrency.internal.RetryState): how many retries have failed, with the wait and the policy that go with it. */
package io.fabric.sdk.android.services.concurrency.internal;

public class RetryState {
    private final Backoff backoff;
    private final DefaultRetryPolicy policy;
    private int retries;

    public RetryState(Backoff backoff, DefaultRetryPolicy policy) {
        this.backoff = backoff;
        this.policy = policy;
    }

    /** The wait in ms before the next try; 0 before any failure. */
    public long getRetryDelay() {
        return retries == 0 ? 0 : backoff.getDelayMillis(retries);
    }

    public boolean canRetry() {
        return policy.shouldRetry(retries);
    }

    public void recordRetry() {
        retries++;
    }

    public void reset() {
        retries = 0;
    }
}
