/* Stand-in for the Answers session analytics manager (com.crashlytics.android.answers.SessionAnalyticsManager): records lifecycle events on its executor and sends the session's files when the app goes to the background. */
package com.crashlytics.android.answers;

import android.app.Activity;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.events.FilesSender;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;

class SessionAnalyticsManager implements BackgroundManager.Listener {
    private final ExecutorService executor;
    private final AnswersFilesManagerProvider provider;
    private final SessionEventMetadata metadata;
    private final FilesSender sender;
    private SessionAnalyticsFilesManager files;

    SessionAnalyticsManager(ExecutorService executor, AnswersFilesManagerProvider provider, SessionEventMetadata metadata, FilesSender sender) {
        this.executor = executor;
        this.provider = provider;
        this.metadata = metadata;
        this.sender = sender;
    }

    public void onLifecycle(Activity activity, SessionEvent.Type type) {
        final SessionEvent event = new SessionEvent(metadata, System.currentTimeMillis(), type, activity.getClass().getName());
        executor.submit(new Runnable() {
            public void run() {
                try {
                    files().writeEvent(event);
                } catch (IOException e) {
                    Fabric.getLogger().e("Answers", "Failed to record event", e);
                }
            }
        });
    }

    /** The app went to the background: send what was recorded. */
    public void onBackground() {
        executor.submit(new Runnable() {
            public void run() {
                try {
                    List<File> ready = files().rollFileOver();
                    if (!ready.isEmpty() && sender.send(ready)) files().deleteSentFiles(ready);
                } catch (IOException e) {
                    Fabric.getLogger().e("Answers", "Failed to send events", e);
                }
            }
        });
    }

    private SessionAnalyticsFilesManager files() throws IOException {
        if (files == null) files = provider.getAnalyticsFilesManager();
        return files;
    }
}
