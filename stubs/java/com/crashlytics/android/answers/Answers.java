/* Stand-in for the Answers kit (com.crashlytics.android.answers.Answers), whose service can't be had: it records the activity lifecycle into the local session files and sends them, when the app goes to the background, to a sender that keeps them on this machine. */
package com.crashlytics.android.answers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import io.fabric.sdk.android.ActivityLifecycleManager;
import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.persistence.FileStoreImpl;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class Answers extends Kit<Void> {
    @Override
    protected Void doInBackground() {
        Context context = getContext();
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Answers Events Handler");
                thread.setDaemon(true);
                return thread;
            }
        });
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = new PackageInfo();
        }
        SessionEventMetadata metadata = new SessionMetadataCollector(context, new IdManager(context), String.valueOf(info.versionCode), info.versionName).getMetadata();
        SessionAnalyticsManager events = new SessionAnalyticsManager(executor, new AnswersFilesManagerProvider(context, new FileStoreImpl(context)), metadata, AnswersRetryFilesSender.build(new SessionAnalyticsFilesSender()));
        BackgroundManager background = new BackgroundManager(executor);
        background.registerListener(events);
        new ActivityLifecycleManager(context).registerCallbacks(new AnswersLifecycleCallbacks(events, background));
        AnswersPreferenceManager.build(context).setAnalyticsLaunched();
        return null;
    }
}
