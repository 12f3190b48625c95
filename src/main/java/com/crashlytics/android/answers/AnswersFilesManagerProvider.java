/*
 * Builds the session analytics files manager on a queue file kept in the file store's files
 * directory. Timestamps come from the system clock, and events are transformed by a
 * SessionEventTransform.
 */
package com.crashlytics.android.answers;

import android.content.Context;
import android.os.Looper;

import io.fabric.sdk.android.services.common.SystemCurrentTimeProvider;
import io.fabric.sdk.android.services.events.QueueFileEventStorage;
import io.fabric.sdk.android.services.persistence.FileStoreImpl;

import java.io.IOException;

class AnswersFilesManagerProvider {
    final Context context;
    final FileStoreImpl fileStore;

    public AnswersFilesManagerProvider(Context context, FileStoreImpl fileStore) {
        this.context = context;
        this.fileStore = fileStore;
    }

    public SessionAnalyticsFilesManager getAnalyticsFilesManager() throws IOException {
        // The storage it builds works with files on disk, so a call from the main looper fails at
        // once with an IllegalStateException instead of blocking the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("AnswersFilesManagerProvider cannot be called on the main thread");
        }
        return new SessionAnalyticsFilesManager(this.context, new SessionEventTransform(), new SystemCurrentTimeProvider(), new QueueFileEventStorage(this.context, this.fileStore.getFilesDir(), "session_analytics.tap", "session_analytics_to_send"));
    }
}
