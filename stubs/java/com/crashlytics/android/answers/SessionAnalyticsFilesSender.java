/* Stand-in for the Answers files sender (com.crashlytics.android.answers.SessionAnalyticsFilesSender), whose service can't be had: "sends" event files by reading them into the log, nothing leaves this machine. */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

class SessionAnalyticsFilesSender {
    /** True when every file was read. */
    public boolean send(List<File> files) {
        try {
            for (File file : files) {
                Log.i("Answers", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
            return true;
        } catch (IOException e) {
            Fabric.getLogger().e("Answers", "Failed to send events", e);
            return false;
        }
    }
}
