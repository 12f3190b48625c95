package com.crashlytics.android.answers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class) // a plain app: MintApplication starts the kits itself
public class AnswersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void kitGroupStartsItsKitsAndRecordsTheActivityLifecycle() throws Exception {
        // One Crashlytics object holds three kits, all started on the same application.
        Crashlytics kits = new Crashlytics();
        Fabric.with(app, kits);
        assertSame(app, kits.answers.getContext());
        assertSame(app, kits.beta.getContext());
        assertSame(app, kits.core.getContext());

        // Setup, pause and stop should record four lifecycle events in this order.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        File session = new File(app.getFilesDir(), "answers/session_analytics.tap");
        List<String> types = new ArrayList<>();
        // Events land in the file off the test thread; this polls up to 500 × 10 ms = 5 s for four
        // lines.
        for (int n = 0; n < 500 && types.size() < 4; n++) {
            Thread.sleep(10);
            types.clear();
            if (session.exists()) {
                // Each line of the session file is one JSON event with a type.
                for (String line : Files.readAllLines(session.toPath())) types.add(new JSONObject(line).getString("type"));
            }
        }
        assertEquals(Arrays.asList("START", "RESUME", "PAUSE", "STOP"), types);
    }

    @Test
    public void backgroundIsHeardOnceFiveSecondsAfterAPauseUnlessAResumeComesFirst() {
        // Runs each scheduled task on the main looper, so Robolectric's clock drives it.
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> schedule(final Runnable task, long delay, TimeUnit unit) {
                // The real schedule is put a day away and only supplies a cancellable future; the
                // looper runs the task unless that future was cancelled.
                final ScheduledFuture<?> future = super.schedule(task, 1, TimeUnit.DAYS);
                new Handler(Looper.getMainLooper()).postDelayed(() -> { if (!future.isCancelled()) task.run(); }, unit.toMillis(delay));
                return future;
            }
        };
        AtomicInteger heard = new AtomicInteger();
        BackgroundManager detector = new BackgroundManager(scheduler);
        detector.registerListener(heard::incrementAndGet);

        detector.onActivityResumed();
        detector.onActivityPaused();
        // 4999 ms is one short of the five-second delay, so nothing is heard yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertEquals(0, heard.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, heard.get());

        detector.onActivityResumed();
        detector.onActivityPaused();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A resume three seconds after the pause cancels the pending background event.
        detector.onActivityResumed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, heard.get());
        // Stops the executor's thread holding the day-long tasks.
        scheduler.shutdownNow();
    }

    @Test
    public void firstLaunchIsMarkedWhenTheKitStarts() {
        // Fresh preferences start unlaunched; only starting the kit sets the flag.
        assertFalse(AnswersPreferenceManager.build(app).hasAnalyticsLaunched());
        Fabric.with(app, new Answers());
        assertTrue(AnswersPreferenceManager.build(app).hasAnalyticsLaunched());
    }

    @Test
    public void failedSendHoldsBackTheNextTry() throws Exception {
        File events = new File(app.getFilesDir(), "events.tap");
        // One empty JSON event per line.
        Files.write(events.toPath(), "{}\n".getBytes());
        List<File> ready = Collections.singletonList(events);
        AnswersRetryFilesSender sender = AnswersRetryFilesSender.build(new SessionAnalyticsFilesSender());

        assertTrue(sender.send(ready));
        // Sending a missing file fails, and the next send is refused even for a good file.
        assertFalse(sender.send(Collections.singletonList(new File(app.getFilesDir(), "missing.tap"))));
        assertFalse(sender.send(ready));
    }
}
