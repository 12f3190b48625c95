package com.veldavex.sdk;

import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.network.request.OfferRequest;
import com.veldavex.sdk.util.Logger;

/**
 * The SDK's start: gives every monetization tool the app's credentials and the user id, and
 * initializes the app for each tool on the server.
 */
public class VeldavexSdk {
    private static final VeldavexSdk INSTANCE = new VeldavexSdk();

    public static VeldavexSdk getInstance() {
        return INSTANCE;
    }

    public void init(String appId, String secretKey, String userId) {
        OfferWallSettings.getInstance().init(appId, secretKey, userId);
        RewardedVideoSettings.getInstance().init(appId, secretKey, userId);
        NonIncentWallSettings.getInstance().init(appId, secretKey, userId);
        SurveysSettings.getInstance().init(appId, secretKey, userId);

        for (final OfferType tool : OfferType.values()) {
            OfferRequest.OfferListener listener = new OfferRequest.OfferListener() {
                @Override
                public void onSuccess(String status) {
                    Logger.debug(tool + " init: " + status);
                }

                @Override
                public void onError(ApiException e) {
                    Logger.log(tool + " init: " + e.getMessage());
                }
            };
            try {
                new OfferRequest().requestOffer(appId, secretKey, tool, listener);
            } catch (ApiException e) {
                listener.onError(e);
            }
        }
    }
}
