package com.veldavex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.model.Click;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.model.Questionnaire;
import com.veldavex.sdk.network.request.*;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** One listener for every request: keeps the arguments of the last call. */
public class Got implements OffersRequest.OffersListener, OfferCountRequest.OfferCountListener,
        CreditsRequest.CreditsListener, UserInfoRequest.UserInfoListener, FormRequest.FormListener,
        EventRequest.EventListener, OfferRequest.OfferListener, QuestionnaireRequest.QuestionnaireListener,
        SurveyRequest.SurveyListener, SurveyAnswersRequest.SurveyListener {
    /**
     * Volatile because the callbacks arrive on other threads, and waitFor must see their writes.
     */
    public volatile Object[] args;

    public void onOffersReceived(String currency, int count, ArrayList<Offer> offers) { args = new Object[]{currency, count, offers}; }
    public void onOfferCountReceived(String currency, int count) { args = new Object[]{currency, count}; }
    public void onCreditsReceived(double credits, double total) { args = new Object[]{credits, total}; }
    public void onUserInfoReceived(String currency, ArrayList<Click> clicks) { args = new Object[]{currency, clicks}; }
    public void onSuccess(String message) { args = new Object[]{message}; }
    public void onSuccess(Questionnaire questionnaire) { args = new Object[]{questionnaire}; }
    public void onSuccess(SurveyRequest.SurveyResult result) { args = new Object[]{result}; }
    public void onSurveyReceived(Questionnaire questionnaire) { args = new Object[]{questionnaire}; }
    /**
     * Errors land in the same slot, so get() returns the ApiException, and a test expecting a
     * result fails with a ClassCastException.
     */
    public void onError(ApiException e) { args = new Object[]{e}; }

    /** Waits (idling the main looper) for the answer and returns its arguments. */
    public Object[] all() {
        waitFor(() -> args != null);
        Object[] got = args;
        // Cleared so the next wait does not return this answer again. A second callback that
        // arrives before the next request overwrites the first.
        args = null;
        return got;
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        // The cast is unchecked and is resolved at the call site, so a wrong type fails there.
        return (T) all()[0];
    }

    public static void waitFor(BooleanSupplier done) {
        // Ten-second deadline, polling every 5 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
