package com.crashlytics.android.analytics;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;

class AnswersFilesManagerProvider {
    final Context context;
    final b.a.a.a.a.f.a_2 fileStore;

    public AnswersFilesManagerProvider(Context context, b.a.a.a.a.f.a_2 fileStore) {
        this.context = context;
        this.fileStore = fileStore;
    }

    public x a() throws IOException {
        // Throws when called on the main looper, since building the manager touches files.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("AnswersFilesManagerProvider cannot be called on the main thread");
        }
        // Events are written to the first file name and moved to the second folder when ready to
        // send.
        return new x(this.context, new ad(), new b.a.a.a.a.b.t(), new b.a.a.a.a.d.g(this.context, this.fileStore.a(), "session_analytics.tap", "session_analytics_to_send"));
    }
}
