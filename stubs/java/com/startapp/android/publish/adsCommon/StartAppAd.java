/* Stand-in for StartApp's StartAppAd (see StartAppSDK). */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd {

    public enum AdMode { AUTOMATIC, REWARDED_VIDEO }

    static AutoInterstitialPreferences autoInterstitialPreferences;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdMode mode;
    private boolean ready;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    /**
     * The preferences are only kept here; unlike StartApp, this stub never shows an automatic
     * interstitial.
     */
    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
        autoInterstitialPreferences = preferences;
    }

    public void loadAd(AdMode mode) {
        this.mode = mode;
        final boolean filled = StartAppSDK.fill;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = filled;
            }
        });
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
                    videoListener.onVideoCompleted();
                }
            }
        });
        return true;
    }
}
