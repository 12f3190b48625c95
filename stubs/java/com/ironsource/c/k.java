/*
 * Stand-in for the IronSource SDK (k): no ad server. A listener's registration loads its ad, which
 * fills unless setFill(false) stands for a network with no ad to give; shows play the listener's
 * calls on the main looper. Offer-wall credits come only through postback(credits), which stands
 * for IronSource's server postback and is made by a run or a test.
 */
package com.ironsource.c;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.c.f.o;
import com.ironsource.c.f.s;

public class k {

    private static boolean fill = true;
    private static String userId;
    private static o offerwallListener;
    private static s rewardedVideoListener;
    private static int totalCredits;

    /** setUserId */
    public static void a(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    /** Stand-in only: whether the network has ads to give from now on. */
    public static void setFill(boolean fill) {
        k.fill = fill;
    }

    /** setOfferwallListener */
    public static void a(final o listener) {
        offerwallListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.a(d());
            }
        });
    }

    /** setRewardedVideoListener */
    public static void a(final s listener) {
        rewardedVideoListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.b(b());
            }
        });
    }

    /** isOfferwallAvailable */
    public static boolean d() {
        return fill && offerwallListener != null;
    }

    /** showOfferwall */
    public static void c() {
        post(new Runnable() {
            @Override
            public void run() {
                offerwallListener.b();
            }
        });
    }

    /** isRewardedVideoAvailable */
    public static boolean b() {
        return fill && rewardedVideoListener != null;
    }

    /** showRewardedVideo: opened, rewarded, closed */
    public static void a() {
        post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoListener.a();
                rewardedVideoListener.a(new com.ironsource.c.e.k());
                rewardedVideoListener.d();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Stand-in only: IronSource's server postback crediting the offer wall. */
    public static void postback(final int credits) {
        post(new Runnable() {
            @Override
            public void run() {
                totalCredits += credits;
                offerwallListener.a(credits, totalCredits, false);
            }
        });
    }
}
