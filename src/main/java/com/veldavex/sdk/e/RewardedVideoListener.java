package com.veldavex.sdk.e;

/**
 * Listener of the rewarded video, set through {@code SdkManager.getInstance().setRewardedVideoListener(listener)}.
 */
public interface RewardedVideoListener {
    void a();

    /** An error, with its text. */
    void onError(String error);

    void a(boolean available);

    void b();

    /** A conversion, with its reward. */
    void onRewarded(double reward);
}
