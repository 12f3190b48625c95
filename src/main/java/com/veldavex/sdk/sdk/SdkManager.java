package com.veldavex.sdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.veldavex.sdk.RewardedVideoSettings;
import com.veldavex.sdk.e.OfferWallListener;
import com.veldavex.sdk.e.RewardedVideoListener;
import com.veldavex.sdk.ui.activity.OfferWallActivity;
import com.veldavex.sdk.videolab.VideoLabStatusListener;
import com.veldavex.sdk.videolab.VideolabActivity;

/**
 * The SDK's entry point for the app: opens its screens and hands their events to the app's listeners.
 */
public class SdkManager {
    /**
     * Created eagerly, so the single status listener and the listeners set here live for the whole
     * process.
     */
    private static final SdkManager INSTANCE = new SdkManager();
    private RewardedVideoListener videoListener;
    private OfferWallListener offerWallListener;

    /** Hears the video session; a conversion reaches the video listener with the share of the session the server counted. */
    private final VideoLabStatusListener statusListener = new VideoLabStatusListener() {
        // Shared across sessions. A conversion rewards only the next onFulfilled, and the flag is
        // reset after every fulfilment, rewarded or not.
        private boolean converted;

        @Override
        public void onConversion() {
            converted = true;
        }

        @Override
        public void onProgress(int value) {
        }

        @Override
        public void onErrorCode(int code, final String msg) {
            Log.w("videolab", code + " " + msg);
            // Read into a local first, so a listener cleared before the post runs still gets this
            // event, with no null dereference.
            final RewardedVideoListener listener = videoListener;
            if (listener != null) {
                // Posted so the app's listener always runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(msg);
                    }
                });
            }
        }

        @Override
        public void onMessage(String msg) {
            Log.d("videolab", String.valueOf(msg));
        }

        @Override
        public void onFulfilled(final int value) {
            final RewardedVideoListener listener = videoListener;
            // A fulfilment without a prior onConversion is never reported to the app.
            if (converted && listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewarded(value);
                    }
                });
            }
            converted = false;
        }

        @Override
        public void onResessionFailed() {
        }
    };

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    /** Replaces the rewarded video's listener. */
    public void setRewardedVideoListener(RewardedVideoListener listener) {
        // Passing null removes the listener, and video events are then dropped.
        videoListener = listener;
    }

    /** Opens the rewarded video with the credentials of the rewarded-video settings. */
    public void showRewardedVideo(Activity activity) {
        RewardedVideoSettings settings = RewardedVideoSettings.getInstance();
        Intent intent = new Intent(activity, VideolabActivity.class);
        // The credentials come from RewardedVideoSettings, not from the offer wall's settings.
        intent.putExtra("APPID", settings.getAppId());
        intent.putExtra("SECRETKEY", settings.getSecretKey());
        intent.putExtra("PUBUID", settings.getUserId());
        activity.startActivity(intent);
    }

    /** Opens the offer wall. */
    public void showOfferWall(Activity activity) {
        activity.startActivity(new Intent(activity, OfferWallActivity.class));
    }

    /** Replaces the offer wall's listener. */
    public void setOfferWallListener(OfferWallListener listener) {
        offerWallListener = listener;
    }

    /**
     * OfferWallActivity reads this on every event, so a listener change takes effect at once.
     */
    public OfferWallListener getOfferWallListener() {
        return offerWallListener;
    }

    public VideoLabStatusListener getStatusListener() {
        return statusListener;
    }
}
