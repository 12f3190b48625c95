/*
 * Stand-in for the StartApp SDK: no ad server, each load fills unless setFill(false) stands for
 * a network with no ad to give; a rewarded show completes its video on the main looper.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    static boolean fill = true;

    /**
     * Does nothing here: the app id and returnAdsEnabled are ignored, so no return ads are shown,
     * unlike the real SDK.
     */
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }

    /** Stand-in only: whether loads fill from now on. */
    public static void setFill(boolean fill) {
        StartAppSDK.fill = fill;
    }
}
