/*
 * Wraps the session files sender with a retry gate. Each send asks the retry manager whether
 * enough time has passed since the last failure and tries the real sender only if so. It then
 * either resets the backoff on success or records the failed attempt.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.concurrency.internal.DefaultRetryPolicy;
import io.fabric.sdk.android.services.concurrency.internal.ExponentialBackoff;
import io.fabric.sdk.android.services.concurrency.internal.RetryState;
import io.fabric.sdk.android.services.events.FilesSender;

import java.io.File;
import java.util.List;

class AnswersRetryFilesSender implements FilesSender {
    private final SessionAnalyticsFilesSender filesSender;
    private final RetryManager retryManager;

    public static AnswersRetryFilesSender build(SessionAnalyticsFilesSender filesSender) {
        // Waits start at 1000 ms and grow eightfold per failed try, with 0.1 jitter; the policy allows
        // 5 retries.
        return new AnswersRetryFilesSender(filesSender, new RetryManager(new RetryState(new RandomBackoff(new ExponentialBackoff(1000L, 8), 0.1d), new DefaultRetryPolicy(5))));
    }

    AnswersRetryFilesSender(SessionAnalyticsFilesSender filesSender, RetryManager retryManager) {
        this.filesSender = filesSender;
        this.retryManager = retryManager;
    }

    public boolean send(List<File> files) {
        // System.nanoTime gives a monotonic clock, so changes to the wall clock do not affect the
        // backoff.
        long now = System.nanoTime();
        boolean shouldSendFiles = this.retryManager.canRetry(now);
        boolean filesWereSent = false;
        // When the backoff window has not passed, no send is tried and the files are reported as
        // not sent.
        if (shouldSendFiles) {
            if (this.filesSender.send(files)) {
                this.retryManager.reset();
                filesWereSent = true;
            } else {
                this.retryManager.recordRetry(now);
            }
        }
        return filesWereSent;
    }
}
