/*
 * Turns ad lifecycle callbacks (shown, link clicked, finished) into listener notifications and
 * backend impression reports. Each callback does nothing unless isReady() holds. Listener calls
 * for clicks and rewards are posted to the main looper, while every backend post runs as a queued
 * background task through the SdkManager's configLoader. A finish posts the impression as finished
 * and then asks the backend whether the ad id may be rewarded; only a true answer reaches
 * grantReward. The empty hooks at the end let subclasses react to each step, and any throwable in
 * a background task is passed to handleError.
 */
package ly.persona.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ly.persona.sdk.util.ThreadUtils;
import ly.persona.sdk.c.PersonaAdListener;
import ly.persona.sdk.d.QueryParams;
import ly.persona.sdk.d.SdkException;

/**
 * Ad container that built on {@link RestClient}.
 * Adds mechanism to send "ad started", "ad finished", "ad clicked", "user rewarded" events to backend
 *
 * @hide
 */
abstract class AdBase<T, L extends PersonaAdListener> extends BaseAd<T, L> {

    /**
     * Returns null here; subclasses override it to give the id of the impression now on screen.
     */
    String getImpressionId() {
        return null;
    }

    /**
     * The listener is called synchronously on the caller's thread here, unlike the click and
     * reward paths. After that, the start report is queued.
     */
    void onShown(final String impressionId) {
        if (isReady()) {
            logMessage("Advertise is showing");
            L listener = getListener();
            if (listener != null) {
                listener.onAdClicked();
            }
            sendImpressionStarted(impressionId);
        }
    }

    void onClicked(final String impressionId) {
        // A null campaign id makes sendImpressionClick take the postImpressionClick overload that
        // has no campaign id.
        onLinkClicked(null, impressionId);
    }

    void onLinkClicked(final String campaignId, final String impressionId) {
        if (isReady()) {
            logMessage("User has clicked on the link");
            // The listener call is posted to the main looper, so it runs after this method
            // returns. A throwable from the listener is printed and swallowed, so it cannot stop
            // the click report queued below.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        L listener = getListener();
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            // Queued whether or not a listener is set.
            sendImpressionClick(campaignId, impressionId);
        }
    }

    void onFinished(String impressionId) {
        if (isReady()) {
            logMessage("Advertise is finished");
            // The reward check only runs after the finish has been posted, inside the same
            // background task.
            checkReward(impressionId);
        }
    }

    /**
     * Called from the CAN_REWARD background task. Only the reward notification is moved to the
     * main thread; onRewardSent runs on the background thread right away, possibly before the
     * posted runnable.
     */
    private void grantReward() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    L listener = getListener();
                    // The listener is only checked for presence here; notifyRewarded itself is
                    // empty in this class and is overridden by subclasses.
                    if (listener != null) {
                        notifyRewarded();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        onRewardSent();
    }

    protected void notifyRewarded() {
    }

    protected void sendImpressionStarted(final String impressionId) {
        // Skipped silently when there is no network or the id is null or empty. onAdStarted runs
        // only after postImpressionStarted returns normally, which makes it a success-only hook.
        ThreadUtils.enqueue(new ThreadUtils.BackgroundTask("IMPRESSIONS_STARTED", 0, "") {
            @Override
            public void doWork() {
                try {
                    boolean isAvailable = RestClient.isNetworkAvailable(PersonaSdk.getAppContext());
                    if (isAvailable && !TextUtils.isEmpty(impressionId)) {
                        SdkManager.getInstance().configLoader.postImpressionStarted(impressionId);
                        onAdStarted();
                    }
                } catch (Throwable e) {
                    handleError(SdkException.create(2, e));
                }
            }
        });
    }

    protected void sendImpressionClick(final String campaignId, final String impressionId) {
        // Unlike onAdStarted, onClickSent is called after the try/catch, so it also fires when
        // there is no network, the id is empty, or the post throws.
        ThreadUtils.enqueue(new ThreadUtils.BackgroundTask("IMPRESSIONS_CLICK", 0, "") {
            @Override
            public void doWork() {
                try {
                    if (RestClient.isNetworkAvailable(PersonaSdk.getAppContext()) && !TextUtils.isEmpty(impressionId)) {
                        QueryParams<String, Object> urlMap = buildParams();
                        if (TextUtils.isEmpty(campaignId)) {
                            SdkManager.getInstance().configLoader.postImpressionClick(impressionId, urlMap);
                        } else {
                            SdkManager.getInstance().configLoader.postImpressionClick(campaignId, impressionId, urlMap);
                        }
                    }
                } catch (Throwable e) {
                    handleError(SdkException.create(2, e));
                }
                onClickSent();
            }
        });
    }

    protected void checkReward(final String impressionId) {
        // canReward is asked with getAdId(), not with the impression id. If anything in the try
        // throws, no reward is granted and the error goes to handleError instead.
        ThreadUtils.enqueue(new ThreadUtils.BackgroundTask("CAN_REWARD", 0, "") {
            @Override
            public void doWork() {
                try {
                    if (RestClient.isNetworkAvailable(PersonaSdk.getAppContext()) && !TextUtils.isEmpty(impressionId)) {
                        SdkManager.getInstance().configLoader.postImpressionFinished(impressionId);
                        boolean canReward = SdkManager.getInstance().configLoader.canReward(
                                getAdId());
                        if (canReward) {
                            grantReward();
                        }
                    }
                } catch (Throwable e) {
                    handleError(SdkException.create(2, e));
                }
            }
        });
    }

    void onAdStarted() {
    }

    void onPaused() {
    }

    void onClickSent() {
    }

    void onRewardSent() {
    }

    void onAdDismissed() {
    }
}
