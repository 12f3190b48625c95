/*
 * Decides when the app has gone to the background. A pause schedules a task five seconds ahead, a
 * resume cancels it, and if the task runs it notifies every registered listener. The pending task
 * is kept in an atomic reference shared by the pause, resume and task code, and
 * setFlushOnBackground can switch the scheduling off.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

class BackgroundManager {
    final AtomicReference<ScheduledFuture<?>> backgroundFuture = new AtomicReference<>();
    /**
     * Starts true, so a pause that arrives before any resume schedules nothing.
     */
    boolean inBackground = true;
    private final List<Listener> listeners = new ArrayList<>();
    private volatile boolean enabled = true;
    private final ScheduledExecutorService executor;

    public interface Listener {
        void onBackground();
    }

    public BackgroundManager(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    public void setFlushOnBackground(boolean flushOnBackground) {
        this.enabled = flushOnBackground;
    }

    private void notifyListeners() {
        for (Listener listener : this.listeners) {
            listener.onBackground();
        }
    }

    public void registerListener(Listener listener) {
        this.listeners.add(listener);
    }

    public void onActivityResumed() {
        this.inBackground = false;
        ScheduledFuture<?> task = this.backgroundFuture.getAndSet(null);
        if (task != null) {
            // cancel(false) stops a task that has not started but does not interrupt one that is
            // already notifying listeners.
            task.cancel(false);
        }
    }

    public void onActivityPaused() {
        if (this.enabled && !this.inBackground) {
            this.inBackground = true;
            try {
                // Example: a pause at 0 s followed by a resume at 3 s cancels the task, and no
                // listener hears anything. With no resume by 5 s, the task runs on the executor's
                // thread.
                this.backgroundFuture.compareAndSet(null, this.executor.schedule(new Runnable() {
                    public void run() {
                        // The reference is cleared before notifying, so a later resume finds
                        // nothing to cancel.
                        backgroundFuture.set(null);
                        notifyListeners();
                    }
                }, 5000L, TimeUnit.MILLISECONDS));
            } catch (RejectedExecutionException e) {
                Fabric.getLogger().e("Answers", "Failed to schedule background detector", e);
            }
        }
    }
}
