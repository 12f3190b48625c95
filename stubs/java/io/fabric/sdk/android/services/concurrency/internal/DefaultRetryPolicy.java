/* Stand-in for Fabric's retry policy (io.fabric.sdk.android.services.concurrency.internal.DefaultRetryPolicy): at most the given number of retries. */
package io.fabric.sdk.android.services.concurrency.internal;

public class DefaultRetryPolicy {
    private final int maxRetries;

    public DefaultRetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public boolean shouldRetry(int retries) {
        return retries <= maxRetries;
    }
}
