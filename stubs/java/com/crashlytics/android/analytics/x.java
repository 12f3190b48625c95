/* Stand-in for the Answers files manager (x): writes events to the session file and rolls it over to be sent. */
package com.crashlytics.android.analytics;

import android.content.Context;

import io.fabric.sdk.android.services.common.SystemCurrentTimeProvider;
import io.fabric.sdk.android.services.events.QueueFileEventStorage;

import java.io.File;
import java.io.IOException;
import java.util.List;

class x {
    private final ad transform;
    private final SystemCurrentTimeProvider clock;
    private final QueueFileEventStorage storage;

    x(Context context, ad transform, SystemCurrentTimeProvider clock, QueueFileEventStorage storage) {
        this.transform = transform;
        this.clock = clock;
        this.storage = storage;
    }

    void a(ab event) throws IOException {
        storage.add(transform.a(event));
    }

    /** Rolls the session file over and returns the files ready to send. */
    List<File> a() throws IOException {
        storage.rollOver("sa_" + clock.getCurrentTimeMillis() + ".tap");
        return storage.getAllFilesInRollOverDirectory();
    }

    void a(List<File> sent) {
        storage.deleteFilesInRollOverDirectory(sent);
    }
}
