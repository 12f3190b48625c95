package com.selretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.minting.bitcoinearning.mining.R;
import com.selretra.activities.MainActivity;
import com.selretra.activities.WithdrawActivity;
import com.selretra.ads.AdManager;
import com.selretra.ads.AppUtils;
import com.selretra.fragments.MiningFragment;
import com.selretra.service.AdAvailability;
import com.selretra.service.MyService;
import com.veldavex.sdk.OfferWallSettings;
import com.veldavex.sdk.RewardedVideoSettings;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.ui.activity.OfferWallActivity;
import com.veldavex.sdk.videolab.VideolabActivity;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ly.persona.sdk.CampaignVideoActivity;
import ly.persona.sdk.OfferWallAd;
import ly.persona.sdk.PersonaSdk;
import ly.persona.sdk.VideoAd;
import ly.persona.sdk.util.FileStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.PersonaServer;
import standin.StandIn;
import standin.VeldavexServer;
import standin.VideolabServer;

/** The app's jobs, from the manifest's application and launcher activity, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private static final String BALANCE = "pref_total_earned_satoshi_count";

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        // Runs before the servers start as well as after each test, so statics left by an earlier
        // class in the same JVM are gone before the first launch here.
        resetStatics();
        // Port 0 lets each server bind any free port. The SDKs read the resulting base URL from
        // these properties, so the properties must be set before any app starts.
        System.setProperty("persona.server", StandIn.base(PersonaServer.start(0)));
        System.setProperty("veldavex.server", StandIn.base(VeldavexServer.start(0)));
        System.setProperty("videolab.server", StandIn.base(VideolabServer.start(0)));
    }

    @After
    public void tearDown() throws Exception {
        resetStatics();
    }

    /** The JVM outlives each app instance here, unlike a phone's process: drop what the last one left behind. */
    private static void resetStatics() throws Exception {
        for (Class<?> c : new Class<?>[] {AppUtils.class, AdManager.class, PersonaSdk.class,
                Class.forName("ly.persona.sdk.SdkManager"), VideoAd.class, OfferWallAd.class}) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                // Maps are emptied in place rather than replaced, which also covers static final
                // maps. Non-final object fields go back to null. Primitives and other final fields
                // keep their values.
                if (Modifier.isStatic(f.getModifiers()) && Map.class.isAssignableFrom(f.getType())) {
                    ((Map<?, ?>) f.get(null)).clear();
                } else if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.set(null, null);
                }
            }
        }
        // These classes are not in the sweep above, so their state is reset by hand. The fill
        // flags go back to true because single tests switch ads off.
        AdAvailability.listener = null;
        MobileAds.setFill(true);
        StartAppSDK.setFill(true);
        IronSource.setFill(true);
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of main-looper time lets the work posted during create/start/resume run
        // before the test looks at the screen.
        idle(1);
        return activity;
    }

    /** Waits for the SDKs' background threads, running the main looper meanwhile. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1500 passes of 20 ms, about 30 seconds. The main looper is idled on each pass so
        // callbacks posted from background threads can run.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle drains what was posted during the final sleep before the verdict is taken.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    private <A extends Activity> ActivityController<A> started(Class<A> type) {
        // This takes the intent off the recorded queue, so each call checks the next activity
        // started. The same intent is passed on so the activity sees its extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Depth-first in child order, and the view itself counts. It returns the first match, or null
     * when nothing in the tree matches.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private float balance() {
        return AppUtils.getPrefs(app).getFloat(BALANCE);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return app.getString(id);
    }

    /** Stores the advertising id and starts the app again, as its next launch would. */
    private void restartWithAdId(String adId) {
        // Re-running onCreate on the same Application instance sets the SDKs up again, and this
        // time they read the stored id.
        AppUtils.getPrefs(app).putString("pref_google_ad_id", adId);
        ((MintApplication) app).onCreate();
    }

    @Test
    public void startInitialisesTheSdksAndShowsBalanceAndMining() throws Exception {
        MainActivity activity = launch();
        assertEquals("0.0 Satoshi", text(activity, R.id.satoshiCount));
        assertTrue(activity.getCurrentFragment() instanceof MiningFragment);
        assertTrue(activity.findViewById(R.id.miningView).isShown());
        assertTrue(PersonaSdk.isInitialized());
        // No stored id: the lookup runs in the background and, without Play services, fails quietly.
        CountDownLatch lookupDone = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this task only runs after the
        // lookup queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(lookupDone::countDown);
        assertTrue(lookupDone.await(10, TimeUnit.SECONDS));
        idle(1);
        assertEquals("", AppUtils.getPrefs(app).getString("pref_google_ad_id"));

        String adId = "38400000-8cf0-11bd-b23e-10b96e40000d";
        restartWithAdId(adId);
        assertEquals(adId, IronSource.getUserId());
        assertEquals(adId, PersonaSdk.config.getUserId());
        assertEquals(adId, RewardedVideoSettings.getInstance().getUserId());
    }

    @Test
    public void miningStartsAndStopsTheServiceAndShowsItsHashRate() {
        MainActivity activity = launch();
        EasyFlipView flip = activity.findViewById(R.id.miningView);

        flip.performClick();
        idle(1);
        assertEquals(EasyFlipView.FlipState.BACK_SIDE, flip.getCurrentFlipState());
        // The interstitial shown on the first tap appears in the FirebaseAnalytics log.
        assertTrue(logged("g_ad_intrstl_show"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the start but does not run the service, so it is built here from the
        // recorded intent. The start ids are 1 here and 2 below.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        idle(2);
        assertTrue(text(activity, R.id.miningSpeed).matches("\\d+\\.\\d\\d Kh/s"));

        // Back on the mining tab while the service runs, the new screen shows mining again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        activity.findViewById(R.id.videosTab).performClick();
        activity.findViewById(R.id.miningTab).performClick();
        idle(1);
        // Switching tabs replaced the view, so it is looked up again.
        flip = activity.findViewById(R.id.miningView);
        assertEquals(EasyFlipView.FlipState.BACK_SIDE, flip.getCurrentFlipState());
        assertTrue(text(activity, R.id.miningSpeed).matches("\\d+\\.\\d\\d Kh/s"));

        flip.performClick();
        idle(1);
        assertEquals(EasyFlipView.FlipState.FRONT_SIDE, flip.getCurrentFlipState());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals("0 Kh/s", text(activity, R.id.miningSpeed));
        assertEquals(string(R.string.mining_stopped), ShadowToast.getTextOfLatestToast());

        // The network goes while mining: the service says so and stops itself.
        flip.performClick();
        idle(1);
        service = Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        idle(2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(EasyFlipView.FlipState.FRONT_SIDE, flip.getCurrentFlipState());
        assertEquals("0 Kh/s", text(activity, R.id.miningSpeed));
        service.destroy();
        // Consumes the stop record so the null check below sees only what the next tap does.
        shadowOf(app).getNextStoppedService();

        // Without a network a tap only says so.
        ShadowToast.reset();
        flip.performClick();
        idle(1);
        assertEquals(EasyFlipView.FlipState.FRONT_SIDE, flip.getCurrentFlipState());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(string(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoOnTheMiningScreenEarnsOneHundred() {
        // Off before launch, so the load done at startup already finds nothing.
        MobileAds.setFill(false);
        MainActivity activity = launch();
        View videoButton = activity.findViewById(R.id.showVideoButton);

        videoButton.performClick();
        idle(1);
        assertEquals(string(R.string.offer_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(0f, balance(), 0);

        // The network has ads again: the tap that found none loaded one, the next plays it.
        MobileAds.setFill(true);
        videoButton.performClick();
        idle(1);
        videoButton.performClick();
        idle(1);
        assertEquals(100f, balance(), 0);
        assertEquals("You earned 100.0 Satoshi", ShadowToast.getTextOfLatestToast());
        assertEquals("100.0 Satoshi", text(activity, R.id.satoshiCount));
    }

    @Test
    public void eachVideoRowPlaysItsNetworksVideoForThreeHundred() throws Exception {
        restartWithAdId("38400000-8cf0-11bd-b23e-10b96e40000d");
        MainActivity activity = launch();
        activity.findViewById(R.id.videosTab).performClick();
        idle(1);
        ViewGroup rows = activity.findViewById(R.id.video_list);
        // Glide loads each row's icon off the main thread.
        ImageView icon = rows.getChildAt(0).findViewById(R.id.icon_img);
        await(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());

        // StartApp and AdMob play their loaded videos; after that they have none to give.
        MobileAds.setFill(false);
        StartAppSDK.setFill(false);
        playRow(activity, rows, 0, 300);
        playRow(activity, rows, 1, 600);
        // So the IronSource, Persona.ly and Veldavex rows fall through to their own network's video.
        playRow(activity, rows, 3, 900);

        await(() -> VideoAd.getInstance("video-1").isReady());
        // ShadowMediaPlayer only plays sources that have media info registered. This one is 3000
        // ms long with no preparation delay, under the exact URI the SDK plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, FileStore.getVideoUri("h-video")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        rows.getChildAt(2).findViewById(R.id.btn).performClick();
        CampaignVideoActivity persona = started(CampaignVideoActivity.class).get();
        SurfaceView surface = find(persona.getWindow().getDecorView(), SurfaceView.class);
        // Robolectric never creates the surface, so its callbacks are invoked by hand to let
        // playback start.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Four seconds is longer than the 3000 ms video.
        idle(4); // the video plays to its end
        // 900 + 300.
        await(() -> balance() == 1200);
        assertEquals("1200.0 Satoshi", text(activity, R.id.satoshiCount));

        rows.getChildAt(4).findViewById(R.id.btn).performClick();
        VideolabActivity videolab = started(VideolabActivity.class).get();
        videolab.findViewById(com.veldavex.sdk.R.id.ot_vl_btn_start).performClick();
        // 1200 + 300.
        await(() -> balance() == 1500);
        assertEquals("You earned 300.0 Satoshi", ShadowToast.getTextOfLatestToast());
        assertEquals("1500.0 Satoshi", text(activity, R.id.satoshiCount));
    }

    private void playRow(MainActivity activity, ViewGroup rows, int row, float balance) {
        rows.getChildAt(row).findViewById(R.id.btn).performClick();
        idle(1);
        assertEquals(balance, balance(), 0);
        assertEquals("You earned 300.0 Satoshi", ShadowToast.getTextOfLatestToast());
        // Adding a float to a string gives "600.0 Satoshi", which is the format the screen uses.
        assertEquals(balance + " Satoshi", text(activity, R.id.satoshiCount));
    }

    @Test
    public void offerWallCreditsRaiseTheBalance() throws Exception {
        restartWithAdId("38400000-8cf0-11bd-b23e-10b96e40000d");
        MainActivity activity = launch();
        activity.findViewById(R.id.offersTab).performClick();
        idle(1);
        ViewGroup rows = activity.findViewById(R.id.video_list);

        rows.getChildAt(0).findViewById(R.id.btn).performClick();
        idle(1);
        IronSource.postback(40);
        idle(1);
        assertEquals(40f, balance(), 0);
        assertEquals("40.0 Satoshi", text(activity, R.id.satoshiCount));

        // Persona.ly's wall page opens (its SDK reports no credits for the wall).
        await(() -> VideoAd.getInstance("video-1").isReady()); // the SDK has started
        rows.getChildAt(1).findViewById(R.id.btn).performClick();
        ly.persona.sdk.OfferWallActivity persona = started(ly.persona.sdk.OfferWallActivity.class).get();
        assertTrue(shadowOf(find(persona.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().contains("/androidwidget/?appid=persona-app"));

        rows.getChildAt(2).findViewById(R.id.btn).performClick();
        ActivityController<OfferWallActivity> wall = started(OfferWallActivity.class);
        ListView offers = wall.get().findViewById(com.veldavex.sdk.R.id.ot_offers_list);
        await(() -> offers.getAdapter().getCount() > 0);
        offers.getAdapter().getView(0, null, offers).performClick();
        // The user completes the offer in the browser and comes back to the wall.
        String offer = shadowOf(wall.get()).getNextStartedActivity().getDataString();
        assertEquals(200, ((HttpURLConnection) new URL(offer).openConnection()).getResponseCode());
        // Credits show up only after the return to the wall, hence the full pause-to-resume cycle.
        wall.pause().stop().restart().start().resume();
        await(() -> balance() == 160);
        assertEquals("160.0 Satoshi", text(activity, R.id.satoshiCount));
    }

    @Test
    public void veldavexWallWithoutAnAdIdSaysTheCredentialIsMissing() {
        // OfferWallSettings is outside the static sweep, so its credentials are cleared here.
        OfferWallSettings.getInstance().init(null, null, null); // a new process: no credentials yet
        MainActivity activity = launch();
        activity.findViewById(R.id.offersTab).performClick();
        idle(1);
        ((ViewGroup) activity.findViewById(R.id.video_list)).getChildAt(2).findViewById(R.id.btn).performClick();
        started(OfferWallActivity.class);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(ErrorFactory.missingSecretKeyException().getMessage(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withdrawRecordsTheTransferAndEmptiesTheBalance() {
        // Set before launch so the main screen and the withdraw screen both read 500.
        AppUtils.getPrefs(app).putFloat(BALANCE, 500);
        MainActivity main = launch();
        main.findViewById(R.id.widhdrawButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), intent.getComponent().getClassName());
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        assertEquals("500.0 Satoshi", ((TextView) activity.findViewById(R.id.balanceText)).getText().toString());

        activity.findViewById(R.id.withdrawButton).performClick();
        // With no address the tap only shows a toast. The balance stays and nothing is recorded.
        assertEquals(string(R.string.err_no_wallet_address), ShadowToast.getTextOfLatestToast());
        assertEquals(500f, balance(), 0);

        ((TextView) activity.findViewById(R.id.walletAddress)).setText("1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        activity.findViewById(R.id.withdrawButton).performClick();
        assertEquals(0f, balance(), 0);
        assertEquals("0.0 Satoshi", ((TextView) activity.findViewById(R.id.balanceText)).getText().toString());
        assertEquals(string(R.string.withdraw_sent), ShadowToast.getTextOfLatestToast());
        ArrayList<String> history = AppUtils.getPrefs(app).getStringList("pref_wallet_transactions");
        assertEquals(1, history.size());
        // A substring match, so the key order and the "500.0" float format in the stored JSON both
        // matter.
        assertTrue(history.get(0), history.get(0).contains("\"walletAddress\":\"1BoatSLRHtKNngkdXEeobR76b53LETtpyT\",\"satoshiCount\":500.0"));
    }

    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The trailing space keeps an event from matching a longer name that starts with the
            // same text.
            if (item.msg.startsWith(event + " ")) {
                return true;
            }
        }
        return false;
    }
}
