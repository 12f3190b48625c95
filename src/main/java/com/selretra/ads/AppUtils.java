/*
 * Static helpers shared by the ad code: a lazily created PrefsHelper and Gson, a random float
 * within a range, a check for a running service, Firebase Analytics event logging, and opening a
 * Play Store page.
 */
package com.selretra.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selretra.MintApplication;

import java.util.Random;

public class AppUtils {

    /**
     * Built once from the first context passed in; later contexts are not used.
     */
    private static PrefsHelper prefsHelper;

    private static Gson gson;


    public static PrefsHelper getPrefs(Context mContext) {
        // A null context falls back to the application instance, so callers such as
        // addEarnedSatoshi may pass a null activity.
        if (mContext == null) {
            mContext = MintApplication.getInstance();
        }
        if (prefsHelper == null) {
            prefsHelper = new PrefsHelper(mContext);
        }
        return prefsHelper;
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Returns a value in [min, max), because nextFloat is in [0, 1). Example: min 1, max 5 and
     * nextFloat 0.5 give 3.0. A new Random is made on each call.
     */
    public static float randomFloat(float min, float max) {
        Random rnd = new Random();
        return min + (max - min) * rnd.nextFloat();
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches the class name against each running service's component class name; a null
            // serviceClass never matches, so the result is false.
            if (serviceClass != null && serviceClass.getName() != null&&serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hyphens become underscores before logging, and an empty subTag or value falls back to "key"
     * or "value", so each event carries exactly one string parameter. Example: tag "ad-show" with
     * empty strings logs "ad_show" with key=value.
     */
    public static void logEvent(Context context, String tag, String subTag, String value) {
        if (tag.contains("-")) {
            tag = tag.replace("-", "_");
        }
        String key = TextUtils.isEmpty(subTag) ? "key" : subTag;
        String val = TextUtils.isEmpty(value) ? "value" : value;

        Bundle params = new Bundle();
        params.putString(key, val);
        FirebaseAnalytics.getInstance(context).logEvent(tag, params);
    }


    /**
     * An empty url opens this app's own page, and any other url is used as the package name. When
     * no app handles the market scheme, the web store page opens instead.
     */
    public static void openStorePage(String url,Activity activity) {
        String packageName= TextUtils.isEmpty(url)?activity.getPackageName():url;
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }


}
