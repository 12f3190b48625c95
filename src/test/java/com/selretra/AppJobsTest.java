package com.selretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.ironsource.c.k;
import com.minting.bitcoinearning.mining.R;
import com.selretra.activities.MainActivity;
import com.selretra.activities.WithdrawActivity;
import com.selretra.ads.AdManager;
import com.selretra.ads.AppUtils;
import com.selretra.fragments.MiningFragment;
import com.selretra.service.AdAvailability;
import com.selretra.service.MyService;
import com.veldavex.sdk.RewardedVideoSettings;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ly.persona.sdk.PersonaSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs, from the manifest's application and launcher activity, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private static final String BALANCE = "pref_total_earned_satoshi_count";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStatics() throws Exception {
        // The process outlives each test here, unlike on a phone: drop what the last app instance left behind.
        for (String[] field : new String[][] {{AppUtils.class.getName(), "prefsHelper"}, {AdManager.class.getName(), "instance"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        AdAvailability.listener = null;
        MobileAds.setFill(true);
        StartAppSDK.setFill(true);
        k.setFill(true);
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1);
        return activity;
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
        AsyncTask.SERIAL_EXECUTOR.execute(lookupDone::countDown);
        assertTrue(lookupDone.await(10, TimeUnit.SECONDS));
        idle(1);
        assertEquals("", AppUtils.getPrefs(app).getString("pref_google_ad_id"));

        String adId = "38400000-8cf0-11bd-b23e-10b96e40000d";
        restartWithAdId(adId);
        assertEquals(adId, k.getUserId());
        assertEquals(adId, PersonaSdk.config.getUserId());
        assertEquals(adId, RewardedVideoSettings.getInstance().getUserId());
    }

    @Test
    public void miningStartsAndStopsTheServiceAndShowsItsHashRate() {
        MainActivity activity = launch();
        EasyFlipView flip = activity.findViewById(R.id.miningView);

        flip.performClick();
        idle(1);
        assertEquals(EasyFlipView.a_2.BACK_SIDE, flip.getCurrentFlipState());
        assertTrue(ShadowLogHas("g_ad_intrstl_show"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        idle(2);
        assertTrue(text(activity, R.id.miningSpeed).matches("\\d+\\.\\d\\d Kh/s"));

        flip.performClick();
        idle(1);
        assertEquals(EasyFlipView.a_2.FRONT_SIDE, flip.getCurrentFlipState());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals("0 Kh/s", text(activity, R.id.miningSpeed));
        assertEquals(string(R.string.mining_stopped), ShadowToast.getTextOfLatestToast());

        // The network goes while mining: the service says so and stops itself.
        flip.performClick();
        idle(1);
        service = Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        idle(2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(EasyFlipView.a_2.FRONT_SIDE, flip.getCurrentFlipState());
        assertEquals("0 Kh/s", text(activity, R.id.miningSpeed));
        service.destroy();
        shadowOf(app).getNextStoppedService();

        // Without a network a tap only says so.
        ShadowToast.reset();
        flip.performClick();
        idle(1);
        assertEquals(EasyFlipView.a_2.FRONT_SIDE, flip.getCurrentFlipState());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(string(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoOnTheMiningScreenEarnsOneHundred() {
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
    public void eachVideoRowPlaysItsNetworksVideoForThreeHundred() {
        MainActivity activity = launch();
        activity.findViewById(R.id.videosTab).performClick();
        idle(1);
        ViewGroup rows = activity.findViewById(R.id.video_list);

        // StartApp and AdMob play their loaded videos; after that they have none to give.
        MobileAds.setFill(false);
        StartAppSDK.setFill(false);
        playRow(activity, rows, 0, 300);
        playRow(activity, rows, 1, 600);
        // So the IronSource, Persona.ly and Veldavex rows fall through to their own network's video.
        playRow(activity, rows, 3, 900);
    }

    private void playRow(MainActivity activity, ViewGroup rows, int row, float balance) {
        rows.getChildAt(row).findViewById(R.id.btn).performClick();
        idle(1);
        assertEquals(balance, balance(), 0);
        assertEquals("You earned 300.0 Satoshi", ShadowToast.getTextOfLatestToast());
        assertEquals(balance + " Satoshi", text(activity, R.id.satoshiCount));
    }

    @Test
    public void offerWallCreditsRaiseTheBalance() {
        MainActivity activity = launch();
        activity.findViewById(R.id.offersTab).performClick();
        idle(1);
        ViewGroup rows = activity.findViewById(R.id.video_list);

        rows.getChildAt(0).findViewById(R.id.btn).performClick();
        idle(1);
        k.postback(40);
        idle(1);
        assertEquals(40f, balance(), 0);
        assertEquals("40.0 Satoshi", text(activity, R.id.satoshiCount));
    }

    @Test
    public void withdrawRecordsTheTransferAndEmptiesTheBalance() {
        AppUtils.getPrefs(app).putFloat(BALANCE, 500);
        MainActivity main = launch();
        main.findViewById(R.id.widhdrawButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), intent.getComponent().getClassName());
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        assertEquals("500.0 Satoshi", ((TextView) activity.findViewById(R.id.balanceText)).getText().toString());

        activity.findViewById(R.id.withdrawButton).performClick();
        assertEquals(string(R.string.err_no_wallet_address), ShadowToast.getTextOfLatestToast());
        assertEquals(500f, balance(), 0);

        ((TextView) activity.findViewById(R.id.walletAddress)).setText("1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        activity.findViewById(R.id.withdrawButton).performClick();
        assertEquals(0f, balance(), 0);
        assertEquals("0.0 Satoshi", ((TextView) activity.findViewById(R.id.balanceText)).getText().toString());
        assertEquals(string(R.string.withdraw_sent), ShadowToast.getTextOfLatestToast());
        ArrayList<String> history = AppUtils.getPrefs(app).getStringList("pref_wallet_transactions");
        assertEquals(1, history.size());
        assertTrue(history.get(0), history.get(0).contains("\"walletAddress\":\"1BoatSLRHtKNngkdXEeobR76b53LETtpyT\",\"satoshiCount\":500.0"));
    }

    private static boolean ShadowLogHas(String event) {
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(event + " ")) {
                return true;
            }
        }
        return false;
    }
}
