/* Stand-in for the Answers randomized backoff (u): the wrapped backoff's wait, up to the given share longer or shorter. */
package com.crashlytics.android.analytics;

import io.fabric.sdk.android.services.concurrency.internal.Backoff;

import java.util.Random;

class u implements Backoff {
    private final Backoff backoff;
    private final double jitter;
    private final Random random = new Random();

    u(Backoff backoff, double jitter) {
        this.backoff = backoff;
        this.jitter = jitter;
    }

    public long getDelayMillis(int retries) {
        return (long) (backoff.getDelayMillis(retries) * (1 + jitter * (2 * random.nextDouble() - 1)));
    }
}
