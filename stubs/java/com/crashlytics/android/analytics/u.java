/* Stand-in for the Answers randomized backoff (u): the wrapped backoff's wait, up to the given share longer or shorter. */
package com.crashlytics.android.analytics;

import java.util.Random;

class u implements b.a.a.a.a.c.a.Backoff {
    private final b.a.a.a.a.c.a.Backoff backoff;
    private final double jitter;
    private final Random random = new Random();

    u(b.a.a.a.a.c.a.Backoff backoff, double jitter) {
        this.backoff = backoff;
        this.jitter = jitter;
    }

    public long a(int retries) {
        return (long) (backoff.a(retries) * (1 + jitter * (2 * random.nextDouble() - 1)));
    }
}
