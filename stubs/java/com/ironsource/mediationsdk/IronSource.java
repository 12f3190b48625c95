/*
 * Stand-in for the IronSource SDK: no ad server. A listener's registration loads its ad, which
 * fills unless setFill(false) stands for a network with no ad to give; shows play the listener's
 * calls on the main looper. Offer-wall credits come only through postback(credits), which stands
 * for IronSource's server postback and is made by a run or a test.
 */
package com.ironsource.mediationsdk;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    private static boolean fill = true;
    private static String userId;
    private static OfferwallListener offerwallListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static int totalCredits;

    public static void setUserId(String id) {
        userId = id;
    }

    /** Stand-in only: the id given to setUserId. */
    public static String getUserId() {
        return userId;
    }

    /** Stand-in only: whether the network has ads to give from now on. */
    public static void setFill(boolean fill) {
        IronSource.fill = fill;
    }

    public static void setOfferwallListener(final OfferwallListener listener) {
        offerwallListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onOfferwallAvailable(isOfferwallAvailable());
            }
        });
    }

    public static void setRewardedVideoListener(final RewardedVideoListener listener) {
        rewardedVideoListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAvailabilityChanged(isRewardedVideoAvailable());
            }
        });
    }

    public static boolean isOfferwallAvailable() {
        return fill && offerwallListener != null;
    }

    public static void showOfferwall() {
        post(new Runnable() {
            @Override
            public void run() {
                offerwallListener.onOfferwallOpened();
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return fill && rewardedVideoListener != null;
    }

    /** Plays opened, rewarded, closed. */
    public static void showRewardedVideo() {
        // Plays even when isRewardedVideoAvailable() is false; the real SDK calls
        // onRewardedVideoAdShowFailed when it has no ad to show.
        post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoListener.onRewardedVideoAdOpened();
                rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
                rewardedVideoListener.onRewardedVideoAdClosed();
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
                // The listener's return is ignored here; in IronSource a false return leaves the
                // credits to be delivered again later.
                offerwallListener.onOfferwallAdCredited(credits, totalCredits, false);
            }
        });
    }
}
