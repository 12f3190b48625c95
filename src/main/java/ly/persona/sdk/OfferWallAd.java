/*
 * Opens an offer wall for one app id in OfferWallActivity, passing only the app id as an extra.
 * show checks network, a non-empty id, the showing flag and readiness in that order, and reports
 * the first failure through handleError. getUrl joins the PERSONA environment's widget path with
 * query parameters taken from SdkConfig and an optional pub_click_id.
 */
package ly.persona.sdk;

import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ly.persona.sdk.util.CollectionUtils;
import ly.persona.sdk.util.DeviceUtils;
import ly.persona.sdk.c.PersonaAdListener;
import ly.persona.sdk.d.QueryParams;
import ly.persona.sdk.d.SdkException;

/**
 * Offer wall opened in its own activity, with one instance per app id. Nothing is prefetched, so
 * load does nothing.
 */
public final class OfferWallAd extends BaseAd<OfferWallAd, PersonaAdListener> {

    public static OfferWallAd getInstance(String appId) {
        if (appId == null) {
            appId = "";
        }
        // Double-checked lookup so that concurrent first calls for one app id create a single
        // instance. Null ids share the empty-string entry.
        OfferWallAd tmp = instances.containsKey(appId) ? instances.get(appId) : null;
        if (tmp == null) {
            synchronized (OfferWallAd.class) {

                tmp = instances.containsKey(appId) ? instances.get(appId) : null;
                if (tmp == null) {
                    tmp = new OfferWallAd();
                    tmp.initAdId(appId);
                    instances.put(appId, tmp);
                }
            }
        }
        return tmp;
    }

    private static final Map<String, OfferWallAd> instances = new HashMap<>();

    protected OfferWallAd() {
    }

    @Override
    public boolean isReady() {
        return super.isReady() && !TextUtils.isEmpty(getAdId());
    }


    @Override
    protected void load() {
    }

    @Override
    final String getUrl() {
        ApiUrl url = new ApiUrl(Environment.PERSONA, "/androidwidget/");
        url.setUrlParams(buildQueryParams());
        String result = url.buildUrl();
        PersonaLogger.debug("OfferWallAd", result);
        return result;
    }

    /**
     * Build query parameters for offers widget url.
     *
     * @return query parameters
     */
    protected QueryParams<String, Object> buildQueryParams() {
        // getUserId may create and persist a new UUID on first use. Any failure stops filling the
        // map but still returns what was added so far, so later params can be missing from the
        // URL.
        QueryParams<String, Object> offersWidgetQueryMap = new QueryParams<>();
        try {
            SdkConfig config = PersonaSdk.config;
            offersWidgetQueryMap.put("appid", getAdId());
            offersWidgetQueryMap.put("userid", config.getUserId());
            offersWidgetQueryMap.put("google_aid", config.getAdvertisingId());
            offersWidgetQueryMap.put("locale", DeviceUtils.getLocale());

            Map<String, String> params = getCustomParams();
            if (CollectionUtils.isNotEmpty(params)) {
                // Of the custom params only pub_click_id is forwarded, and only when it is
                // non-empty and at most 32 characters long. A 33-character value is dropped, not
                // cut.
                if (params.containsKey("pub_click_id")) {
                    String pubClickId = params.get("pub_click_id");
                    if (!TextUtils.isEmpty(pubClickId) && pubClickId.length() <= 32) {
                        offersWidgetQueryMap.put("pub_click_id", pubClickId);
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return offersWidgetQueryMap;
    }

    @Override
    public void show() {

        // No prior load is needed, since isReady here requires only an initialized SDK and a
        // non-empty id.
        if (!RestClient.isNetworkAvailable(PersonaSdk.getAppContext())) {
            handleError(SdkException.create(3, "No network"));
        } else {
            if (TextUtils.isEmpty(getAdId())) {
                handleError(SdkException.create(1, "appId should not be empty."));
            } else if (isShowing()) {
                handleError(SdkException.create(5, "Advertise already has been showed"));
            } else if (isReady()) {

                Intent intent = new Intent(PersonaSdk.getAppContext(), OfferWallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("OfferWallAd", getAdId());
                logMessage("Starting offers activity");
                PersonaSdk.getAppContext().startActivity(intent);

            } else {
                handleError(SdkException.create(4, "No ads available now"));
            }
        }
    }

}
