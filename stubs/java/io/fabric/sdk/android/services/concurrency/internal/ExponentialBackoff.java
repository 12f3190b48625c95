/* Stand-in for Fabric's exponential backoff (io.fabric.sdk.android.services.concurrency.internal.ExponentialBackoff): base times power to the number of earlier retries. */
package io.fabric.sdk.android.services.concurrency.internal;

public class ExponentialBackoff implements Backoff {
    private final long baseMillis;
    private final int power;

    public ExponentialBackoff(long baseMillis, int power) {
        this.baseMillis = baseMillis;
        this.power = power;
    }

    public long getDelayMillis(int retries) {
        return (long) (baseMillis * Math.pow(power, retries - 1));
    }
}
