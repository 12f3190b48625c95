package com.veldavex.sdk.videolab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.veldavex.sdk.R;
import com.veldavex.sdk.RewardedVideoSettings;
import com.veldavex.sdk.e.RewardedVideoListener;
import com.veldavex.sdk.sdk.SdkManager;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIn;
import standin.VideolabServer;

/**
 * Each test starts its own server. tearDown closes the screen before stopping the server and
 * clears the property so the next test does not reach a stopped one.
 */
@RunWith(RobolectricTestRunner.class)
public class VideolabSessionTest {
    private final List<Double> rewards = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ActivityController<VideolabActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        if (server != null) server.stop(0);
        System.clearProperty("videolab.server");
    }

    /** The app's way in: a listener, then showRewardedVideo(activity), which opens the video screen. */
    private VideolabActivity open(String base) {
        // Set before init and showRewardedVideo so that the session sends every request to this
        // base.
        System.setProperty("videolab.server", base);
        RewardedVideoSettings.getInstance().init("app1", "secret1", "user1");
        SdkManager.getInstance().setRewardedVideoListener(new RewardedVideoListener() {
            public void a() {}
            public void onError(String error) {}
            public void a(boolean available) {}
            public void b() {}
            public void onRewarded(double reward) { rewards.add(reward); }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().showRewardedVideo(host);
        screen = Robolectric.buildActivity(VideolabActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return screen.get();
    }

    /** Waits for the session's threads, running the main looper meanwhile. */
    private static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // seconds * 1000L is computed in long, so a large timeout cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The main looper only runs posted UI work when idled, so without this the texts read
            // here would never change.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A last idle lets the final check see UI work posted just before the deadline.
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionPlaysOffersAndRewardsTheConversion() throws Exception {
        server = VideolabServer.start(0);
        String base = StandIn.base(server);
        assertTrue(new HttpRequest(base + "/ws/2/media/noop", r -> {}, r -> {}).execute().responseBuffer.toString().startsWith("OK")); // the short form logs too
        // A feed with an empty array gives an empty queue rather than an error.
        assertEquals(0, new OfferQueue("[]").size()); // a feed with no offers
        VideolabActivity activity = open(base);
        activity.findViewById(R.id.ot_vl_btn_start).performClick();

        assertTrue(await(() -> !text(activity, R.id.ot_vl_timeLeft).isEmpty(), 10)); // the session counts
        // Pausing and resuming mid-session must not stop or restart the count.
        screen.pause().resume(); // the count goes on after the screen comes back
        assertTrue(await(() -> text(activity, R.id.ot_vl_timeLeft).equals("You have been rewarded!"), 20));
        // Exactly one reward of 100 by the time the rewarded message shows.
        assertEquals(List.of(100.0), rewards);
        WebView video = activity.findViewById(R.id.ot_vl_webview);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(shadowOf(video).getLastLoadedUrl().startsWith(base + "/ad/"));
        WebView index = activity.findViewById(R.id.tp_web_view);
        assertTrue(shadowOf(index).getLastLoadedUrl().startsWith(base + "/ws/2/media/index/VL"));
    }

    @Test
    public void sessionsOfNoSecondsRewardEachConversion() throws Exception {
        server = VideolabServer.start(0, 10, 0); // the create answers' cm is 0
        VideolabActivity activity = open(StandIn.base(server));
        activity.findViewById(R.id.ot_vl_btn_start).performClick();

        assertTrue(await(() -> rewards.size() >= 2, 25)); // the second session follows the first
        assertEquals(List.of(100.0, 100.0), rewards.subList(0, 2));
    }

    @Test
    public void dailyCapShowsTheErrorAndStops() throws Exception {
        server = VideolabServer.start(0, 0);
        VideolabActivity activity = open(StandIn.base(server));
        activity.findViewById(R.id.ot_vl_btn_start).performClick();

        assertTrue(await(() -> activity.errorDialog != null && activity.errorDialog.isShowing(), 10));
        assertEquals("you reached your daily cap, please try again in a couple of minutes",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Over the next 3 seconds there must be no reward and the time-left text must not change,
        // so no session runs after the cap error.
        String timeLeft = text(activity, R.id.ot_vl_timeLeft); // a running session counts down every second
        assertFalse(await(() -> !rewards.isEmpty() || !text(activity, R.id.ot_vl_timeLeft).equals(timeLeft), 3));
    }

    @Test
    public void lostServerIsReportedAndRetried() throws Exception {
        // The port is taken, then freed, so nothing listens there and every connection fails until
        // the server starts on it later.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        VideolabActivity activity = open("http://127.0.0.1:" + port);
        activity.minWait = 0; // the code's waits between tries and after the third failure, shortened
        activity.maxWait = 1;
        activity.findViewById(R.id.ot_vl_btn_start).performClick();

        assertTrue(await(() -> activity.connectionDialog != null && activity.connectionDialog.isShowing(), 10));
        assertEquals("connection problem", shadowOf(activity.connectionDialog).getMessage().toString());

        // Starting the server on the same port lets the next retry succeed, which hides the dialog
        // and loads the video.
        server = VideolabServer.start(port);
        WebView video = activity.findViewById(R.id.ot_vl_webview);
        assertTrue(await(() -> !activity.connectionDialog.isShowing() && shadowOf(video).getLastLoadedUrl() != null, 10));
        assertTrue(shadowOf(video).getLastLoadedUrl().startsWith("http://127.0.0.1:" + port + "/ad/"));
    }
}
