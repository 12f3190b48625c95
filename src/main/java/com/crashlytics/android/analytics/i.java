package com.crashlytics.android.analytics;

import java.io.File;
import java.util.List;

class i implements b.a.a.a.a.d.f {
    private final y filesSender;
    private final v retryManager;

    public static i a(y filesSender) {
        // Retries start at 1000 with a limit of 8, with 0.1 jitter, wrapped by a policy with limit
        // 5.
        return new i(filesSender, new v(new b.a.a.a.a.c.a.e(new u(new b.a.a.a.a.c.a.c(1000L, 8), 0.1d), new b.a.a.a.a.c.a.b_2(5))));
    }

    i(y filesSender, v retryManager) {
        this.filesSender = filesSender;
        this.retryManager = retryManager;
    }

    public boolean a(List<File> files) {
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
