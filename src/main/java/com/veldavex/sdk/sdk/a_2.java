package com.veldavex.sdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.veldavex.sdk.RewardedVideoSettings;
import com.veldavex.sdk.e.OfferWallListener;
import com.veldavex.sdk.e.d;
import com.veldavex.sdk.ui.activity.OfferWallActivity;
import com.veldavex.sdk.videolab.VideoLabStatusListener;
import com.veldavex.sdk.videolab.VideolabActivity;

/**
 * The SDK's entry point for the app: opens its screens and hands their events to the app's listeners.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private d videoListener;
    private OfferWallListener offerWallListener;

    /** Hears the video session; a conversion reaches the video listener with the share of the session the server counted. */
    private final VideoLabStatusListener statusListener = new VideoLabStatusListener() {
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
            final d listener = videoListener;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(msg);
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
            final d listener = videoListener;
            if (converted && listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a((double) value);
                    }
                });
            }
            converted = false;
        }

        @Override
        public void onResessionFailed() {
        }
    };

    public static a_2 a() {
        return INSTANCE;
    }

    /** Replaces the rewarded video's listener. */
    public void a(d listener) {
        videoListener = listener;
    }

    /** Opens the rewarded video with the credentials of the rewarded-video settings. */
    public void b(Activity activity) {
        RewardedVideoSettings settings = RewardedVideoSettings.getInstance();
        Intent intent = new Intent(activity, VideolabActivity.class);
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

    public OfferWallListener getOfferWallListener() {
        return offerWallListener;
    }

    public VideoLabStatusListener getStatusListener() {
        return statusListener;
    }
}
