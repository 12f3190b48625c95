/*
 * Runs work off the calling thread, either on a scheduled pool sized to twice the processor count
 * or in order on a single thread. BackgroundTask adds an optional delay, id and serial. Tasks with
 * an id or serial are tracked in pendingTasks, and tasks sharing a serial run one at a time: each
 * finished task submits the next waiting task with that serial. The pending list is guarded by the
 * ThreadUtils class lock, which enqueue and finish both hold.
 */
package ly.persona.sdk.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ThreadUtils {

    private ThreadUtils() {

    }

    private static final Executor scheduledExecutor = Executors.newScheduledThreadPool(Runtime
            .getRuntime().availableProcessors() * 2);

    private static final Executor singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Delayed tasks need this to be a ScheduledExecutorService, otherwise submitTask throws.
     */
    private static Executor currentExecutor = scheduledExecutor;

    /**
     * Tracked tasks, both queued ones and ones waiting on their serial; read and changed only
     * under the ThreadUtils class lock.
     */
    private static final List<BackgroundTask> pendingTasks = new ArrayList<>();

    /**
     * Serial of the BackgroundTask currently running on this thread.
     */
    private static final ThreadLocal<String> currentSerial = new ThreadLocal<>();

    /**
     * A delay above zero schedules the task in milliseconds; otherwise it is submitted at once.
     * The Future is null only when the executor is a plain Executor.
     */
    private static Future<?> submitTask(Runnable task, int delay) {
        Future<?> future = null;

        if (delay > 0) {
            if (currentExecutor instanceof ScheduledExecutorService) {
                ScheduledExecutorService scheduledExecutorService = (ScheduledExecutorService) currentExecutor;
                future = scheduledExecutorService.schedule(task, delay, TimeUnit.MILLISECONDS);
            } else {
                throw new IllegalArgumentException("The executor set does not support scheduling");
            }
        } else {
            if (currentExecutor instanceof ExecutorService) {
                ExecutorService executorService = (ExecutorService) currentExecutor;
                future = executorService.submit(task);
            } else {
                currentExecutor.execute(task);
            }
        }
        return future;
    }

    /**
     * Enqueues the given task to be executed by the current executor. If current serial is same as
     * this tasks serial (serial running on another thread) - do not submit until the pending task
     * is done.
     */
    public static synchronized void enqueue(BackgroundTask task) {
        Future<?> future = null;

        // A task whose serial already has a queued task is held unsubmitted, with queued false and
        // no future, until that task finishes.
        if (task.serial == null || !hasActiveSerial(task.serial)) {
            task.queued = true;

            future = submitTask(task, task.delay);
        }

        // Tasks with neither id nor serial are not tracked, so they can't be held back or chained.
        if (task.id != null || task.serial != null) {
            task.future = future;

            pendingTasks.add(task);
        }
    }

    /**
     * Runs the given runnable on the background pool.
     */
    public static void execute(Runnable runnable) {
        // No delay and no tracking.
        submitTask(runnable, 0);
    }

    /**
     * Submit a task for serial execution on a single thread - order is maintained.
     */
    public static void executeSerially(Runnable runnable) {
        // One thread, so runnables run in submission order and never overlap.
        singleExecutor.execute(runnable);
    }

    private static boolean hasActiveSerial(String serial) {
        boolean found = false;

        for (BackgroundTask task : pendingTasks) {
            // Only queued tasks count; held tasks with the same serial don't block.
            if (task.queued && serial.equals(task.serial)) {
                found = true;
                break;
            }
        }

        return found;
    }

    private static BackgroundTask pollSerial(String serial) {
        BackgroundTask task = null;

        // Removes and returns the earliest-added pending task with this serial, or null if there
        // is none.
        for (int i = 0, len = pendingTasks.size(); i < len; i++) {
            if (serial.equals(pendingTasks.get(i).serial)) {
                task = pendingTasks.remove(i);
                break;
            }
        }

        return task;
    }

    /**
     * Base for tracked background work; a subclass puts the job in doWork.
     */
    public abstract static class BackgroundTask implements Runnable {

        private String id;
        private String serial;
        private int delay;
        private long scheduledAt;
        private Future<?> future;

        private boolean queued;
        private AtomicBoolean started = new AtomicBoolean();

        public BackgroundTask(String id, int delay, String serial) {
            // An empty id or serial is stored as null, so it counts as absent.
            if (!"".equals(id)) this.id = id;

            // A zero or negative delay leaves delay and scheduledAt at 0. A delay of 500 created
            // at time T gives scheduledAt T+500.
            if (delay > 0) {
                this.delay = delay;
                this.scheduledAt = System.currentTimeMillis() + delay;
            }

            if (!"".equals(serial)) this.serial = serial;
        }

        @Override
        public void run() {
            // getAndSet lets doWork run at most once per instance even if the task is submitted
            // twice, and finish runs even if doWork throws.
            if (!started.getAndSet((true))) {
                try {
                    currentSerial.set(serial);
                    doWork();
                } finally {
                    finish();
                }
            }
        }

        private void finish() {
            if (id != null || serial != null) {
                currentSerial.set(null);

                // Same lock as the synchronized enqueue; Java locks are reentrant, so the enqueue
                // call below doesn't deadlock.
                synchronized (ThreadUtils.class) {

                    // remove the finished task from the pending list
                    pendingTasks.remove(this);

                    if (serial != null) {
                        // check for a pending task with the same serial and run it next
                        BackgroundTask next = pollSerial(serial);
                        if (next != null) {
                            // fix delay timer (if necessary) - only run task once timer hits 0.
                            if (next.delay != 0) {
                                // Remaining wait is measured from creation time. A 500 ms task
                                // created at T whose predecessor ends at T+200 waits 300 ms more;
                                // one whose predecessor ends after T+500 gets 0 and runs at once.
                                next.delay = Math.max(0,
                                        (int) (next.scheduledAt - System.currentTimeMillis()));
                            }
                            enqueue(next);
                        }
                    }
                }
            }
        }

        public abstract void doWork();


    }
}
