package ly.persona.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import ly.persona.sdk.c.BatchAdListener;
import ly.persona.sdk.d.Impression;
import ly.persona.sdk.util.CountdownCallback;
import ly.persona.sdk.util.FileStore;
import ly.persona.sdk.util.ThreadUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.PersonaServer;
import standin.StandIn;

/** The SDK's jobs through its public calls against the stand-in server (standin.PersonaServer). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class) // the SDK alone, without the app starting it too
public class PersonaSdkTest {
    /**
     * Static, so the server is started once and shared by all tests in the class.
     */
    private static HttpServer server;
    private Application app;

    /** Records what the SDK reports (note the SDK's names: onAdClosed = loaded). */
    static class Events extends BatchAdListener {
        volatile boolean loaded;
        volatile Throwable failed;
        volatile Impression impression;
        volatile List<Object> ads;

        @Override public void onAdClosed() { loaded = true; }
        @Override public void onAdFailed(Throwable t) { failed = t; }
        @Override public void onImpression(Impression i) { impression = i; }
        @Override public void onDataSetsReceived(List<Object> list) { ads = list; }
    }

    @Before
    public void setUp() throws Exception {
        if (server == null) server = PersonaServer.start(0);
        System.setProperty("persona.server", StandIn.base(server));
        // The SDK keeps its state in statics: start every test from a fresh SDK.
        for (Class<?> c : new Class<?>[]{PersonaSdk.class, SdkManager.class, CampaignCache.class, VideoAd.class,
                NativeAd.class, AppWallAd.class, PopupOfferAd.class, OfferWallAd.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                if (Map.class.isAssignableFrom(f.getType())) ((Map<?, ?>) f.get(null)).clear();
                if (f.getName().equals("instance")) f.set(null, null);
            }
        }
        app = RuntimeEnvironment.getApplication();
        // Auto-caching is off so init does not start loads on its own; the one test that needs it
        // turns it back on.
        PersonaSdk.setAutoCaching(false);
        PersonaSdk.config.setUserId("user-7");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 seconds plus the time spent idling.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    static int code(Throwable e) throws Exception {
        // getDeclaredField looks only at the throwable's own class, so the exception's class
        // itself must declare errorCode.
        Field f = e.getClass().getDeclaredField("errorCode");
        f.setAccessible(true);
        return f.getInt(e);
    }

    /** initialize's callback: null on success, else the error. */
    private Throwable init(String appId) throws Exception {
        // One-element arrays let the anonymous callback write results. called is kept apart
        // because a success leaves result null.
        final Throwable[] result = new Throwable[1];
        final boolean[] called = new boolean[1];
        PersonaSdk.initialize(app, appId, new PersonaSdk.InitCallback() {
            @Override public void onSuccess() { called[0] = true; }
            @Override public void onError(Throwable e) { result[0] = e; called[0] = true; }
        });
        await(() -> called[0]);
        return result[0];
    }

    private <A extends Activity> A startedActivity(Class<A> type) {
        // getNextStartedActivity takes the intent off the queue, unlike peekNextStartedActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean received(String request) {
        return PersonaServer.requests.contains(request);
    }

    private static long rewardChecks(String placement) {
        // Counts every canReward GET for the placement, so comparing with an earlier count shows
        // exactly how many new checks were made.
        return PersonaServer.requests.stream().filter(("GET /api/canReward/" + placement)::equals).count();
    }

    @Test
    public void initialise() throws Exception {
        Throwable error = init("unknown-app");
        // An unknown app fails with code 1 and leaves no instance.
        assertEquals(1, code(error));
        assertNull(PersonaSdk.getInstance());
        PersonaSdk.initialize(app, "unknown-app");  // without a callback a failed init leaves no instance either
        await(() -> PersonaSdk.getInstance() == null);

        assertNull(init("persona-app"));
        assertTrue(SdkManager.getInstance().hasConfig());
        assertEquals("video-1", SdkManager.getInstance().getPlacements().get(0).id);
        assertEquals(6, SdkManager.getInstance().getPlacements().size());

        // A second initialize after a successful one fails with code 101.
        assertEquals(101, code(init("persona-app")));

        FileStore.deleteRecursively(new File(app.getExternalCacheDir(), "persona"));  // the cache cleared
        // getVideosDir makes the folder again after the cache is deleted.
        assertTrue(FileStore.getVideosDir().isDirectory());
    }

    @Test
    public void autoCachingLoadsVideoPlacementsAfterInit() throws Exception {
        PersonaSdk.setAutoCaching(true);
        assertNull(init("persona-app"));
        await(() -> VideoAd.getInstance("video-1").isReady() && VideoAd.getInstance("playable-1").isReady());
    }

    @Test
    public void partialFileIsDownloadedAgainWhenTheServerGivesNoLength() throws Exception {
        HttpServer noLength = StandIn.server(0);
        noLength.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);  // chunked: no Content-Length
            ex.getResponseBody().write("video".getBytes());
            ex.close();
        });
        noLength.start();
        File folder = new File(app.getCacheDir(), "videos");
        // The leftover "vi" is shorter than "video". Without a length to compare, the SDK must
        // fetch the whole file again rather than keep the partial one.
        FileStore.writeTextFile("vi", folder, "v");  // left from an interrupted download
        assertTrue(new RestClient().cacheFile(new URL(StandIn.base(noLength) + "/v"), folder, "v"));
        noLength.stop(0);
        assertEquals("video", FileStore.readTextFile(new File(folder, "v")));
    }

    @Test
    public void rewardedVideo() throws Exception {
        assertNull(init("persona-app"));
        Events events = new Events();
        VideoAd ad = VideoAd.getInstance("video-1").setListener(events);
        ad.load();
        await(() -> events.loaded);
        assertTrue(ad.isReady());
        String impressionId = ad.getImpressionId();
        ad.load();  // the cached ad must be shown before more are loaded
        await(() -> events.failed != null);
        assertEquals(121, code(events.failed));

        // The shadow player needs media info for this data source or preparing fails. Here the
        // duration is 3000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, FileStore.getVideoUri("h-video")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ad.show();
        CampaignVideoActivity activity = startedActivity(CampaignVideoActivity.class);
        // Robolectric never creates the surface itself, so its callbacks are called by hand.
        surfaceCreated(activity);
        await(() -> received("POST /api/impressions/" + impressionId));
        // 4 s runs past the 3000 ms video.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));  // the video plays to its end
        await(() -> events.impression != null);
        assertTrue(received("POST /api/impressions/" + impressionId + "/finished"));
        assertEquals(30, events.impression.getRewardAmount());

        events.impression = null;  // replayed from the end card, the same impression finishes again: no second reward
        long checks = rewardChecks("video-1");
        activity.replay();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        // The replay makes exactly one more canReward check.
        await(() -> rewardChecks("video-1") == checks + 1);
        // The answer arrives on a background thread; the idle then delivers any callback it
        // posted.
        Thread.sleep(300);  // the canReward answer reaches the SDK
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(events.impression);

        events.failed = null;  // the player fails and can't be made again: the ad closes with an error
        // Making a new player for this source now throws, so the player cannot be rebuilt after
        // the error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, FileStore.getVideoUri("h-video")), new java.io.IOException("unreadable"));
        shadowOf(player(activity)).invokeErrorListener(1, 0);
        await(() -> events.failed != null);
        assertEquals(2, code(events.failed));
        assertTrue(activity.isFinishing());

        Events none = new Events();
        VideoAd.getInstance("empty-1").setListener(none).load();
        await(() -> none.failed != null);
    }

    @Test
    public void skippedVideoReplaysAndClosingReleasesThePlayer() throws Exception {
        assertNull(init("persona-app"));
        final int[] rewarded = new int[1];
        Events events = new Events() { @Override public void onAdRewarded() { rewarded[0]++; } };
        VideoAd ad = VideoAd.getInstance("video-3").setListener(events);  // not a rewarded unit: skippable
        ad.load();
        await(() -> events.loaded);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, FileStore.getVideoUri("h-video3")),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        ad.show();
        org.robolectric.android.controller.ActivityController<CampaignVideoActivity> controller =
                Robolectric.buildActivity(CampaignVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        CampaignVideoActivity activity = controller.get();
        surfaceCreated(activity);
        // 6 s of the 10 s video is played before the close button is expected.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));  // past the skip time
        await(() -> activity.closeButton.getVisibility() == android.view.View.VISIBLE);
        activity.closeButton.performClick();  // skipped to the end card
        assertEquals(android.view.View.VISIBLE, activity.webView.getVisibility());
        MediaPlayer player = player(activity);
        // EMULATE makes a call in the wrong player state act as on a device instead of being
        // ignored, so the replay must bring the player into a valid state.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);  // as on a device
        activity.replay();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the replay plays the video", player.isPlaying());

        // Closing before the end gives no reward. State END means the player was released.
        controller.pause().stop().destroy();  // closed before the end: no reward, the player released
        assertEquals(0, rewarded[0]);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** The video's surface is ready: the activity makes its player. */
    private static void surfaceCreated(CampaignVideoActivity activity) {
        // Assumes the surface is the first child of rootLayout's first child; another layout
        // breaks this lookup.
        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.rootLayout.getChildAt(0)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    private static MediaPlayer player(CampaignVideoActivity activity) throws Exception {
        // Reads the private mediaPlayer field; renaming it breaks this helper.
        Field f = CampaignVideoActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(activity);
    }

    @Test
    public void playableReportsImpressionAndFinish() throws Exception {
        assertNull(init("persona-app"));
        Events events = new Events();
        VideoAd ad = VideoAd.getInstance("playable-1").setListener(events);
        ad.load();
        await(() -> events.loaded);
        String impressionId = ad.getImpressionId();
        ad.show();
        CampaignPlayableActivity activity = startedActivity(CampaignPlayableActivity.class);
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().endsWith("/h-playable/index.html"));
        activity.reportFinished();  // the playable's Android.reportFinished()
        await(() -> received("POST /api/impressions/" + impressionId + "/finished")
                && received("GET /api/canReward/playable-1"));
        assertTrue(received("POST /api/impressions/" + impressionId));
        Thread.sleep(300);  // the canReward answer reaches the SDK
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("only a client-rewarded rewarded_video unit rewards", events.impression);

        final int[] finishes = new int[1];  // paused and resumed before its first tick, it still finishes once
        CountdownCallback countdown = new CountdownCallback() {
            @Override public void onTick(long millisUntilFinished) {}
            @Override public void onFinish() { finishes[0]++; }
        };
        countdown.setMillisInFuture(2000);
        // Paused right after starting and then resumed, the 2000 ms countdown must still finish
        // exactly once within 3 s.
        countdown.start().pause();
        countdown.resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(1, finishes[0]);
    }

    @Test
    public void mediaViewMuteButtonMutesTheVideoPlayer() {
        MediaView view = new MediaView(app);
        MediaPlayer player = new MediaPlayer();
        // Calling onPrepared by hand hands this player to the view; the buttons then change its
        // volume.
        shadowOf(view.getVideoView()).getOnPreparedListener().onPrepared(player);
        view.findViewById(R.id.pn_media_sound_button).performClick();
        // The sound button mutes to 0; clicking the video area brings the volume back to 1.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        view.findViewById(R.id.pn_video_click_view).performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
    }

    @Test
    public void offerWallOpensServerPage() throws Exception {
        assertNull(init("persona-app"));
        OfferWallAd.getInstance("persona-app").setListener(new Events()).show();
        OfferWallActivity activity = startedActivity(OfferWallActivity.class);
        // The URL is built from the app id, the user id set in setUp, an empty google_aid and the
        // device locale.
        assertEquals(StandIn.base(server) + "/androidwidget/?appid=persona-app&userid=user-7&google_aid=&locale=en_US",
                shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void appWallShowsHtmlAndReportsCampaignClick() throws Exception {
        assertNull(init("persona-app"));
        Events unknown = new Events();
        AppWallAd.getInstance("video-1").setListener(unknown).show();  // not an app_wall placement
        await(() -> unknown.failed != null);
        AppWallAd ad = AppWallAd.getInstance("wall-1").setListener(new Events());
        ad.show();
        // The wall's screen starts only after its content is fetched.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        AppWallActivity activity = startedActivity(AppWallActivity.class);
        assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data.contains("Sample app"));
        // click takes JSON with the campaign id and tracking URL; the campaign id goes on the
        // click report's query.
        activity.click("{\"campaignId\":\"c-wall\",\"trackingUrl\":\"" + StandIn.base(server) + "/files/end.html\"}");
        await(() -> received("POST /api/impressions/" + ad.getImpressionId() + "/click?campaignId=c-wall"));
    }

    @Test
    public void popupOfferLoadsThenShows() throws Exception {
        assertNull(init("persona-app"));
        Events events = new Events();
        PopupOfferAd ad = PopupOfferAd.getInstance("popup-1").setListener(events);
        ad.show();
        await(() -> events.failed != null);
        assertEquals(4, code(events.failed));

        ad.load();
        await(() -> events.loaded);
        events.failed = null;
        ad.show();
        ad.show();  // a second show while the offers load is refused: one fetch, one screen
        await(() -> shadowOf(app).peekNextStartedActivity() != null && events.failed != null);
        assertEquals(5, code(events.failed));
        PopupOfferActivity activity = startedActivity(PopupOfferActivity.class);
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(FileStore.readTextFile(new java.io.File(url.substring(7))).contains("Try Sample"));
        await(() -> received("POST /api/impressions/" + ad.getImpressionId()));
        // The refused second show started no second screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void nativeAdDeliversEntriesAndReportsThem() throws Exception {
        assertNull(init("persona-app"));
        // a device without Wi-Fi hardware
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Events events = new Events();
        NativeAd ad = NativeAd.getInstance("native-1").setListener(events);
        ad.loadAds(1);
        ad.loadAds(1);  // a second load while the first runs is refused
        await(() -> events.ads != null && events.failed != null);
        assertEquals(5, code(events.failed));
        CampaignResponse.CampaignEntry entry = (CampaignResponse.CampaignEntry) events.ads.get(0);
        assertTrue(entry.ready);
        ad.trackImpression(entry.impressionId);
        ad.trackClick(entry.impressionId);
        await(() -> received("POST /api/impressions/" + entry.impressionId)
                && received("POST /api/impressions/" + entry.impressionId + "/click"));
        NativeAdActivity activity = startedActivity(NativeAdActivity.class);  // the click's landing
        assertEquals(entry.trackingUrl, shadowOf(activity.webView).getLastLoadedUrl());

        // an app info without a rating keeps its other fields
        CampaignResponse noRating = CampaignResponse.parse(new HttpClient.RestResponse(200,
                "{\"status\":\"ok\",\"result\":[{\"info\":{\"adId\":\"a\",\"appDeveloper\":\"Sample Ltd\"}}]}"));
        assertEquals("Sample Ltd", noRating.entries.get(0).info.appDeveloper);
    }

    @Test
    public void serverErrorIsReported() throws Exception {
        assertNull(init("persona-app"));
        // errorReports lives on the shared server, so it is cleared before this test.
        PersonaServer.errorReports.clear();
        Events events = new Events();
        VideoAd.getInstance("unknown-placement").setListener(events).load();
        await(() -> events.failed != null && !PersonaServer.errorReports.isEmpty());
        JSONObject report = new JSONObject(PersonaServer.errorReports.get(0));
        assertEquals("user-7", report.getString("userId"));
        assertEquals("persona-app", report.getString("appId"));
        assertTrue(report.getString("exception").contains("404"));
        assertFalse("the session token stays on the device", report.getString("log").contains("Bearer"));
    }

    @Test
    public void serialTaskKeepsItsOwnDelay() throws Exception {
        // The latch keeps the first task running until the second is queued behind it on the same
        // "serial" queue.
        CountDownLatch secondQueued = new CountDownLatch(1);
        AtomicLong ranAt = new AtomicLong();
        ThreadUtils.enqueue(new ThreadUtils.BackgroundTask("first", 0, "serial") {
            @Override public void doWork() {
                try {
                    secondQueued.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // due is taken before enqueuing, so the second task's 500 ms counts from its own enqueue
        // and not from when the first ends.
        long due = System.currentTimeMillis() + 500;
        ThreadUtils.enqueue(new ThreadUtils.BackgroundTask("second", 500, "serial") {  // waits for the first
            @Override public void doWork() { ranAt.set(System.currentTimeMillis()); }
        });
        secondQueued.countDown();
        await(() -> ranAt.get() != 0);
        // 100 ms of slack for clock and scheduling jitter.
        assertTrue(ranAt.get() >= due - 100);
    }
}
