/* Stand-in for the Answers files manager (com.crashlytics.android.answers.SessionAnalyticsFilesManager): writes events to the session file and rolls it over to be sent. */
package com.crashlytics.android.answers;

import android.content.Context;

import io.fabric.sdk.android.services.common.SystemCurrentTimeProvider;
import io.fabric.sdk.android.services.events.QueueFileEventStorage;

import java.io.File;
import java.io.IOException;
import java.util.List;

class SessionAnalyticsFilesManager {
    private final SessionEventTransform transform;
    private final SystemCurrentTimeProvider clock;
    private final QueueFileEventStorage storage;

    SessionAnalyticsFilesManager(Context context, SessionEventTransform transform, SystemCurrentTimeProvider clock, QueueFileEventStorage storage) {
        this.transform = transform;
        this.clock = clock;
        this.storage = storage;
    }

    void writeEvent(SessionEvent event) throws IOException {
        storage.add(transform.toBytes(event));
    }

    /** Rolls the session file over and returns the files ready to send. */
    List<File> rollFileOver() throws IOException {
        storage.rollOver("sa_" + clock.getCurrentTimeMillis() + ".tap");
        return storage.getAllFilesInRollOverDirectory();
    }

    void deleteSentFiles(List<File> sent) {
        storage.deleteFilesInRollOverDirectory(sent);
    }
}
