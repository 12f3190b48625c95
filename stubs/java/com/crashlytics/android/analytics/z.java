/* Stand-in for the Answers session analytics manager (z): records lifecycle events on its executor and sends the session's files when the app goes to the background. */
package com.crashlytics.android.analytics;

import android.app.Activity;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.events.FilesSender;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;

class z implements k.a_2 {
    private final ExecutorService executor;
    private final AnswersFilesManagerProvider provider;
    private final ac metadata;
    private final FilesSender sender;
    private x files;

    z(ExecutorService executor, AnswersFilesManagerProvider provider, ac metadata, FilesSender sender) {
        this.executor = executor;
        this.provider = provider;
        this.metadata = metadata;
        this.sender = sender;
    }

    public void a(Activity activity, ab.b_2 type) {
        final ab event = new ab(metadata, System.currentTimeMillis(), type, activity.getClass().getName());
        executor.submit(new Runnable() {
            public void run() {
                try {
                    files().a(event);
                } catch (IOException e) {
                    Fabric.getLogger().e("Answers", "Failed to record event", e);
                }
            }
        });
    }

    /** The app went to the background: send what was recorded. */
    public void a() {
        executor.submit(new Runnable() {
            public void run() {
                try {
                    List<File> ready = files().a();
                    if (!ready.isEmpty() && sender.send(ready)) files().a(ready);
                } catch (IOException e) {
                    Fabric.getLogger().e("Answers", "Failed to send events", e);
                }
            }
        });
    }

    private x files() throws IOException {
        if (files == null) files = provider.a();
        return files;
    }
}
