package com.veldavex.sdk.sdk;

import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.network.request.SubmitOfferRequest;

/**
 * Reports a request whose answer could not be parsed to the server's log_error endpoint, without
 * waiting for the outcome.
 */
public class ErrorLogger {
    /**
     * Created eagerly and holds no state. Every call starts a new submit request.
     */
    private static final ErrorLogger INSTANCE = new ErrorLogger();

    public static ErrorLogger getInstance() {
        return INSTANCE;
    }

    /**
     * Both three-argument forms send an empty offer id.
     */
    public void logRequestError(OfferType toolType, String request, String response) {
        logJsonErrorForOffer(toolType, request, response, "");
    }

    public void logRequestError(OfferType toolType, String request, String response, String offerId) {
        logJsonErrorForOffer(toolType, request, response, offerId);
    }

    public void logJsonError(OfferType toolType, String request, String response) {
        logJsonErrorForOffer(toolType, request, response, "");
    }

    public void logJsonErrorForOffer(OfferType toolType, String request, String response, String offerId) {
        // Both callbacks are empty, so a failed report is dropped and is never retried or
        // surfaced.
        new SubmitOfferRequest().submitOffer(toolType, request, response, offerId, new SubmitOfferRequest.SubmitListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }
}
