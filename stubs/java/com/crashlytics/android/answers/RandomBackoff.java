/* Stand-in for the Answers randomized backoff (com.crashlytics.android.answers.RandomBackoff): the wrapped backoff's wait, up to the given share longer or shorter. */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.concurrency.internal.Backoff;

import java.util.Random;

class RandomBackoff implements Backoff {
    private final Backoff backoff;
    private final double jitter;
    private final Random random = new Random();

    RandomBackoff(Backoff backoff, double jitter) {
        this.backoff = backoff;
        this.jitter = jitter;
    }

    public long getDelayMillis(int retries) {
        return (long) (backoff.getDelayMillis(retries) * (1 + jitter * (2 * random.nextDouble() - 1)));
    }
}
