package com.crashlytics.android.analytics;

import io.fabric.sdk.android.services.concurrency.internal.DefaultRetryPolicy;
import io.fabric.sdk.android.services.concurrency.internal.ExponentialBackoff;
import io.fabric.sdk.android.services.concurrency.internal.RetryState;
import io.fabric.sdk.android.services.events.FilesSender;

import java.io.File;
import java.util.List;

class i implements FilesSender {
    private final y filesSender;
    private final v retryManager;

    public static i a(y filesSender) {
        // Retries start at 1000 with a limit of 8, with 0.1 jitter, wrapped by a policy with limit
        // 5.
        return new i(filesSender, new v(new RetryState(new u(new ExponentialBackoff(1000L, 8), 0.1d), new DefaultRetryPolicy(5))));
    }

    i(y filesSender, v retryManager) {
        this.filesSender = filesSender;
        this.retryManager = retryManager;
    }

    public boolean send(List<File> files) {
        long now = System.nanoTime();
        // When the retry manager refuses, nothing is sent and false is returned without touching
        // its state.
        boolean shouldSendFiles = this.retryManager.a(now);
        boolean filesWereSent = false;
        if (shouldSendFiles) {
            if (this.filesSender.a(files)) {
                this.retryManager.a();
                filesWereSent = true;
            } else {
                // A failed send records this time so the next attempt is delayed.
                this.retryManager.b(now);
            }
        }
        return filesWereSent;
    }
}
