package com.veldavex.sdk.e;

/**
 * Listener of the offer wall, set through {@code SdkManager.getInstance().setOfferWallListener(listener)}.
 */
public interface OfferWallListener {
    void a();

    /** An error, with its text. */
    void onError(String error);

    void b();

    /** Credits received: the new credits and the user's total. */
    void onCreditsReceived(double credits, double totalCredits);

    void c();
}
