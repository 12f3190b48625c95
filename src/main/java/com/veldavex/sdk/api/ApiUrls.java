/*
 * Builds the request URLs the SDK sends to its backend and returns each as a string from an
 * Android Uri.Builder. Most builders read the secret key, app id and user id from the settings
 * singleton of the matching ad product. They pass these to validateCredentials, which throws
 * ApiException on the first empty value, and then call server to set scheme and authority before
 * appending path segments and query parameters. The base server is read from a system property on
 * every call, so changing it affects the next URL built. The log-error, missing and log-event
 * builders skip validation.
 */
package com.veldavex.sdk.api;

import android.net.Uri;
import android.text.TextUtils;

import com.veldavex.sdk.OfferWallSettings;
import com.veldavex.sdk.NonIncentWallSettings;
import com.veldavex.sdk.RewardedVideoSettings;
import com.veldavex.sdk.SdkConfig;
import com.veldavex.sdk.SurveysSettings;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.model.enums.OfferType;

/**
 * Every member is static and the class holds no fields, so the builders share no state beyond the
 * settings singletons, SdkConfig and the system property they read.
 */
@SuppressWarnings("WeakerAccess")
public class ApiUrls {
    /**
     * Generate the Uri which is used to initialize SDK.
     */
    public static String buildAppInitUrl(String secretKey, String appId, int monetizationTool) throws ApiException {
        // The literal "test" stands in the user id slot, so only an empty secret key or app id can
        // make this call throw.
        validateCredentials(secretKey, appId, "test");

        Uri.Builder builder = new Uri.Builder();
        // appendQueryParameter percent-encodes keys and values, so an app id of "a b" is sent as
        // "a%20b" and the caller passes raw text.
        server(builder)
                .appendPath("api")
                .appendPath("app_init")
                .appendQueryParameter("platform", "mobile")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("appid", appId)
                .appendQueryParameter("monetization_tool", String.valueOf(monetizationTool));

        return builder.build().toString();
    }

    /**
     * Generate the Uri which is used to register impression.
     * @param offerId the offer id to register impression
     * @param sdkType the type of ad to get impression
     * @throws ApiException if required data is empty
     */
    public static String buildRegisterImpressionUrl(String offerId, OfferType sdkType) throws ApiException {

        OfferWallSettings OTOfferWallSettings = OfferWallSettings.getInstance();
        RewardedVideoSettings OTVRSettings = RewardedVideoSettings.getInstance();

        String secretKey;
        String appId;
        String userId;
        // The comparisons are by identity, so SURVEYS, any other value and null all fall to the
        // SurveysSettings branch.
        if(sdkType == OfferType.REWARDED_VIDEO){
            secretKey = OTVRSettings.getSecretKey();
            appId = OTVRSettings.getAppId();
            userId = OTVRSettings.getUserId();
        } else if(sdkType == OfferType.OFFER_WALL){
            secretKey = OTOfferWallSettings.getSecretKey();
            appId = OTOfferWallSettings.getAppId();
            userId = OTOfferWallSettings.getUserId();
        } else if(sdkType == OfferType.NON_INCENT_WALL) {
            secretKey = NonIncentWallSettings.getInstance().getSecretKey();
            appId = NonIncentWallSettings.getInstance().getAppId();
            userId = NonIncentWallSettings.getInstance().getUserId();
        } else {
            secretKey =  SurveysSettings.getInstance().getSecretKey();
            appId = SurveysSettings.getInstance().getAppId();
            userId = SurveysSettings.getInstance().getUserId();
        }

        validateCredentials(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder();
        server(builder)
                .appendPath("api")
                .appendPath("register_impression")
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("appid", appId);
        // Only a null offerId drops the parameter; an empty string still appends "offer_id=" with
        // no value.
        if (offerId != null)
            builder.appendQueryParameter("offer_id", offerId);

        return builder.build().toString();
    }


    public static String buildOffersUrl(boolean onlyVideo) throws ApiException {
        OfferWallSettings OTOfferWallSettings = OfferWallSettings.getInstance();
        RewardedVideoSettings OTVRSettings = RewardedVideoSettings.getInstance();

        String secretKey;
        String appId;
        String userId;
        // The flag picks the credential source: rewarded-video settings when true, offer-wall
        // settings otherwise.
        if(onlyVideo){
            secretKey = OTVRSettings.getSecretKey();
            appId = OTVRSettings.getAppId();
            userId = OTVRSettings.getUserId();
        } else {
            secretKey = OTOfferWallSettings.getSecretKey();
            appId = OTOfferWallSettings.getAppId();
            userId = OTOfferWallSettings.getUserId();
        }

        validateCredentials(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder();
        // No path segment follows "api", so the offer list is requested from the bare /api path
        // and told apart only by its query parameters.
        server(builder)
                .appendPath("api")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId)
                .appendQueryParameter("platform", "mobile")
                .appendQueryParameter("show_html_tags", "1")
                .appendQueryParameter("v", "3.1.11")
                .appendQueryParameter("device", "android")
                .appendQueryParameter("country", "unknown");

        if (onlyVideo)
            builder.appendQueryParameter("ShowRewardedVideoOnly","1");

        // SdkConfig.useProxy is read on each call, so toggling it changes the next URL built;
        // proxystop=0 is appended only while it is true.
        if (SdkConfig.useProxy)
            builder.appendQueryParameter("proxystop", "0");

        return builder.build().toString();
    }

    /**
     * Sends the same query as the offer-wall list with payout_type=cpi added, using
     * NonIncentWallSettings credentials and no rewarded-video flag.
     */
    public static String buildNonIncentOffersUrl() throws ApiException{
        NonIncentWallSettings OTOfferWallNIncentSettings = NonIncentWallSettings.getInstance();

        final String secretKey = OTOfferWallNIncentSettings.getSecretKey();
        final String appId = OTOfferWallNIncentSettings.getAppId();
        final String userId = OTOfferWallNIncentSettings.getUserId();

        validateCredentials(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder();
        server(builder)
                .appendPath("api")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId)
                .appendQueryParameter("platform", "mobile")
                .appendQueryParameter("show_html_tags", "1")
                .appendQueryParameter("v", "3.1.11")
                .appendQueryParameter("device", "android")
                .appendQueryParameter("country", "unknown")
                .appendQueryParameter("payout_type", "cpi");

        if (SdkConfig.useProxy)
            builder.appendQueryParameter("proxystop", "0");

        return builder.build().toString();
    }

    /**
     * Generates Uri which is used to get the Rewarded Video offer count from the server.
     */
    public static String buildOffersCountUrl() throws ApiException {
        // The count always comes from the rewarded-video credentials, matching the fixed
        // ShowRewardedVideoOnly=1 below.
        RewardedVideoSettings veldaVexSettings = RewardedVideoSettings.getInstance();

        String secretKey = veldaVexSettings.getSecretKey();
        String appId = veldaVexSettings.getAppId();
        String userId = veldaVexSettings.getUserId();

        validateCredentials(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder();
        server(builder)
                .appendPath("api")
                .appendPath("offers_count")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId)
                .appendQueryParameter("platform", "mobile")
                .appendQueryParameter("show_html_tags", "1")
                .appendQueryParameter("v", "3.1.11")
                .appendQueryParameter("device", "android")
                .appendQueryParameter("country", "unknown")
                .appendQueryParameter("ShowRewardedVideoOnly", "1");

        if (SdkConfig.useProxy)
            builder.appendQueryParameter("proxystop", "0");

        return builder.build().toString();
    }

    /**
     * Generates Uri which is used to get user info.
     */
    public static String buildUserInfoUrl(String appId, String secretKey, String userId) throws ApiException {
        // The credentials come from the caller, not from a settings singleton; the parameters are
        // ordered appId, secretKey, userId, while validateCredentials takes secretKey, appId,
        // userId.
        validateCredentials(secretKey, appId, userId);
        Uri.Builder builder = new Uri.Builder();
        server(builder)
                .appendPath("api")
                .appendPath("userinfo")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId);

        return builder.build().toString();
    }

    public static String buildUserTotalsUrl(OfferType toolType) throws ApiException {

        OfferWallSettings otOfferWallSettings = OfferWallSettings.getInstance();
        SurveysSettings otSurveysSettings = SurveysSettings.getInstance();

        // The offer-wall values are the defaults, so every toolType except SURVEYS, including
        // REWARDED_VIDEO and null, ends up with offer-wall credentials.
        String secretKey = otOfferWallSettings.getSecretKey();
        String appId = otOfferWallSettings.getAppId();
        String userId = otOfferWallSettings.getUserId();
        if(toolType == OfferType.OFFER_WALL){
            secretKey = otOfferWallSettings.getSecretKey();
            appId = otOfferWallSettings.getAppId();
            userId = otOfferWallSettings.getUserId();
        } else if(toolType == OfferType.SURVEYS){
            secretKey = otSurveysSettings.getSecretKey();
            appId = otSurveysSettings.getAppId();
            userId = otSurveysSettings.getUserId();
        }

        validateCredentials(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder();
        server(builder)
                .appendPath("api")
                .appendPath("usertotals")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId);

        return builder.build().toString();
    }

    public static String buildSurveysUrl() throws ApiException {
        // "key_empty" is the sentinel that buildGetSurveysUrl compares against to leave out the
        // offer filter.
        return buildGetSurveysUrl("key_empty");
    }

    public static String buildGetSurveysUrl(String offerId) throws ApiException {
        SurveysSettings surveySettings = SurveysSettings.getInstance();

        String secretKey = surveySettings.getSecretKey();
        String appId = surveySettings.getAppId();
        String userId = surveySettings.getUserId();

        validateCredentials(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder();
        server(builder)
                .appendPath("surveys_api")
                .appendPath("v1")
                .appendPath("get_surveys")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId);
        // offerId must be non-null because equals is called on it; the key here is spelled
        // offerid, unlike offer_id in the other builders.
        if (!offerId.equals("key_empty"))
            builder.appendQueryParameter("offerid", offerId);

        return builder.build().toString();
    }

    public static String buildSetAnswersUrl(String offerId) throws ApiException {
        SurveysSettings surveysSettings = SurveysSettings.getInstance();

        String secretKey = surveysSettings.getSecretKey();
        String appId = surveysSettings.getAppId();
        String userId = surveysSettings.getUserId();

        validateCredentials(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder();
        server(builder)
                .appendPath("surveys_api")
                .appendPath("v1")
                .appendPath("set_answers")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId);
        // offerId must be non-null because isEmpty is called on it; an empty string sends no
        // offer_id.
        if (!offerId.isEmpty())
            builder.appendQueryParameter("offer_id", offerId);

        return builder.build().toString();
    }

    public static String buildLogErrorUrl(OfferType toolType) throws ApiException {

        // These start empty and no validation follows, so an unmatched or null toolType still
        // yields a URL with empty secretkey, USER_ID and appid instead of throwing.
        String secretKey = "";
        String appId = "";
        String userId = "";

        OfferWallSettings otOfferWallSettings = OfferWallSettings.getInstance();
        RewardedVideoSettings otVideoRewardedSettings = RewardedVideoSettings.getInstance();
        NonIncentWallSettings otOfferWallNonIncentSettings = NonIncentWallSettings.getInstance();
        SurveysSettings otSurveysSettings = SurveysSettings.getInstance();


        if (toolType == OfferType.OFFER_WALL) {
            secretKey = otOfferWallSettings.getSecretKey();
            appId = otOfferWallSettings.getAppId();
            userId = otOfferWallSettings.getUserId();
        } else if (toolType == OfferType.REWARDED_VIDEO) {
            secretKey = otVideoRewardedSettings.getSecretKey();
            appId = otVideoRewardedSettings.getAppId();
            userId = otVideoRewardedSettings.getUserId();
        } else if (toolType == OfferType.NON_INCENT_WALL) {
            secretKey = otOfferWallNonIncentSettings.getSecretKey();
            appId = otOfferWallNonIncentSettings.getAppId();
            userId = otOfferWallNonIncentSettings.getUserId();
        } else if (toolType == OfferType.SURVEYS) {
            secretKey = otSurveysSettings.getSecretKey();
            appId = otSurveysSettings.getAppId();
            userId = otSurveysSettings.getUserId();
        }

        Uri.Builder builder = new Uri.Builder();
        // Error logs go to the surveys_api/v1 path for every tool type, not only surveys.
        server(builder)
                .appendPath("surveys_api")
                .appendPath("v1")
                .appendPath("log_error")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId);

        return builder.build().toString();
    }

    /**
     * Has no credentials or query parameters, only the server plus api/missing.
     */
    public static String buildMissingUrl(){
        Uri.Builder builder = new Uri.Builder();
        server(builder)
                .appendPath("api")
                .appendPath("missing");
        return builder.build().toString();
    }

    /**
     * Like buildMissingUrl, only the server plus a fixed path, with no credentials attached.
     */
    public static String buildLogEventUrl(){
        Uri.Builder builder = new Uri.Builder();
        server(builder)
                .appendPath("api")
                .appendPath("log_event");
        return builder.build().toString();
    }

    /**
     * Sets the server's scheme and host: the system property veldavex.server (a base url such as
     * http://127.0.0.1:8080), by default the SDK's own server.
     */
    private static Uri.Builder server(Uri.Builder builder) {
        Uri server = Uri.parse(System.getProperty("veldavex.server", "https://www.rewards-backend.example"));
        return builder.scheme(server.getScheme()).encodedAuthority(server.getEncodedAuthority());
    }

    /**
     * Checks run in the order secret key, app id, user id, and null counts as empty. The first
     * failure throws, so a call missing both key and app id reports only the missing key.
     */
    private static void validateCredentials(String secretKey, String appId, String userId) throws ApiException {
        if (TextUtils.isEmpty(secretKey)) {
            throw ErrorFactory.missingSecretKeyException();
        }
        if (TextUtils.isEmpty(appId)) {
            throw ErrorFactory.missingAppIdException();
        }
        if (TextUtils.isEmpty(userId)) {
            throw ErrorFactory.missingUserIdException();
        }
    }
}
