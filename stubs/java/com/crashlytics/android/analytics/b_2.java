/* Stand-in for the Answers kit (b_2), whose service can't be had: it records the activity lifecycle into the local session files and sends them, when the app goes to the background, to a sender that keeps them on this machine. */
package com.crashlytics.android.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class b_2 extends b.a.a.a.i {
    @Override
    protected Object e() {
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
        ac metadata = new ae(context, new b.a.a.a.a.b.p(context), String.valueOf(info.versionCode), info.versionName).a();
        z events = new z(executor, new AnswersFilesManagerProvider(context, new b.a.a.a.a.f.a_2(context)), metadata, i.a(new y()));
        k background = new k(executor);
        background.a(events);
        new b.a.a.a.a_2(context).a(new g(events, background));
        h.a(context).a();
        return null;
    }
}
