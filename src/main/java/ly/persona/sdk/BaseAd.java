/*
 * Holds the state every ad type here shares: an id, volatile loading, loaded and showing flags
 * that worker and main threads both read, a listener, and a map of custom params the caller fills.
 * Subclasses override load, show, reset, isReady and getUrl. The defaults do nothing, report
 * readiness from SDK initialization alone, and return no URL. Errors go through handleError, which
 * logs them and then posts onAdFailed to the main looper.
 */
package ly.persona.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ly.persona.sdk.util.CollectionUtils;
import ly.persona.sdk.c.PersonaAdListener;
import ly.persona.sdk.d.QueryParams;

abstract class BaseAd<T, L extends PersonaAdListener> {

    private volatile String adId;
    private volatile boolean showing;
    private volatile boolean loaded;
    private volatile boolean loading;

    void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * The unchecked cast returns this as T so setters can chain on the concrete type. It holds
     * only when a subclass passes itself as T, as OfferWallAd does with BaseAd<OfferWallAd,
     * PersonaAdListener>.
     */
    @SuppressWarnings("unchecked")
    T setAdId(String adId) {
        this.adId = adId;
        return (T) this;
    }

    void initAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public boolean isShowing() {
        return showing;
    }

    boolean isLoaded() {
        return loaded;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    private Map<String, String> customParams = new HashMap<>();

    /** The caller puts its custom params into this map. */
    public Map<String, String> getCustomParams() {
        return customParams;
    }

    /**
     * Copies only entries whose key and value are both non-empty, so {"a":"1","b":""} yields just
     * a=1. A null or empty map gives an empty result. A failure partway through keeps the entries
     * copied so far instead of throwing.
     */
    final QueryParams<String, Object> buildParams() {
        QueryParams<String, Object> queryParams = new QueryParams<>();
        try {
            Map<String, String> params = customParams;
            if (CollectionUtils.isNotEmpty(params)) {

                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        queryParams.put(key, value);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return queryParams;
    }

    void logMessage(String message) {
        PersonaLogger.testLog(SdkManager.getInstance().isTestMode(), message);
    }


    protected void load() {}

    protected void show() {}

    protected void reset() {}

    public boolean isReady() {
        return PersonaSdk.isInitialized();
    }

    private L listener;

    @SuppressWarnings("unchecked")
    public T setListener(L listener) {
        this.listener = listener;
        return (T) this;
    }

    L getListener() {
        return listener;
    }

    String getUrl() {
        return null;
    }

    void handleError(final Throwable e) {
        PersonaLogger.error(e);
        notifyListenerError(e);
    }

    /**
     * A new main-looper Handler is made for each error. With no listener set, the error is only
     * logged by handleError.
     */
    private void notifyListenerError(final Throwable e) {
        if (listener != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailed(e);
                }
            });
        }
    }

}
