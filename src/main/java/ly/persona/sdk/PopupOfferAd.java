/*
 * Shows a popup offer for one placement in two phases. load runs a background task tagged
 * POPUP_OFFER that gets a cache key from AssetDownloader with retries, then tells the listener
 * onAdOpened followed by onAdClosed or onAdFailed. show needs that key: it fetches the placement's
 * offer in another such task and downloads it under the key. On success it starts
 * PopupOfferActivity from the main thread. The flags, the cache key and popupOffers are shared by
 * the caller, the background tasks and the main thread.
 */
package ly.persona.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.persona.sdk.util.ThreadUtils;
import ly.persona.sdk.c.PersonaAdListener;
import ly.persona.sdk.d.SdkException;

public class PopupOfferAd extends AdBase<PopupOfferAd, PersonaAdListener> {

    /**
     * One instance per placement; null ids share the empty-string entry.
     */
    private static final Map<String, PopupOfferAd> instances = new ConcurrentHashMap<>();

    public static PopupOfferAd getInstance(String placementId) {
        if (placementId == null) {
            placementId = "";
        }
        PopupOfferAd tmp = instances.containsKey(placementId) ? instances.get(placementId) : null;
        if (tmp == null) {
            synchronized (PopupOfferAd.class) {

                tmp = instances.containsKey(placementId) ? instances.get(placementId) : null;
                if (tmp == null) {
                    tmp = new PopupOfferAd();
                    tmp.setAdId(placementId);
                    instances.put(placementId, tmp);
                }
            }
        }
        return tmp;
    }

    protected PopupOfferAd() {
    }

    private String cacheKey;

    /**
     * Each refusal below is reported through handleError and changes no flags. A load made while
     * show is running is refused as loading, because show sets the same flag.
     */
    @Override
    public void load() {
        if (!PersonaSdk.isInitialized()) {
            handleError(SdkException.create(1, "You should initialize sdk first."));
        } else {
            if (TextUtils.isEmpty(getAdId())) {
                handleError(SdkException.create(1, "placementId should not be empty."));
            } else if (isLoading()) {
                handleError(SdkException.create(5, "This ad is loading now, please wait some while"));
            } else if (isShowing()) {
                handleError(SdkException.create(5, "Advertise already has been showed"));
            } else {

                // Marked loading here, not on the worker, so a second call right after this one is
                // refused above.
                setLoading(true);
                ThreadUtils.enqueue(new ThreadUtils.BackgroundTask("POPUP_OFFER", 0, "") {
                    @Override
                    public void doWork() {
                        try {
                            if (RestClient.isNetworkAvailable(PersonaSdk.getAppContext())) {
                                if (SdkManager.getInstance().hasConfig()) {
                                    final Handler handler = new Handler(Looper.getMainLooper());

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            PersonaAdListener l = getListener();
                                            if (l != null) {
                                                l.onAdOpened();
                                            }
                                        }
                                    });

                                    // cacheOffers blocks this task until its tries end. The loaded
                                    // flag it sets chooses the callback queued next.
                                    cacheOffers();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            PersonaAdListener l = getListener();
                                            if (l != null) {
                                                if (isLoaded()) {
                                                    l.onAdClosed();
                                                } else {
                                                    l.onAdFailed(new RuntimeException("No ads available now"));
                                                }
                                            }

                                            setLoading(false);
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                    handleError(SdkException.create(1, "You should initialize sdk first."));
                                }
                            } else {
                                setLoading(false);
                                handleError(SdkException.create(3, "No network"));
                            }
                        } catch (Throwable e) {
                            setLoading(false);
                            handleError(SdkException.create(2, "loadAd", e));
                        }
                    }
                });
            }
        }
    }

    private void cacheOffers() {
        new RetryTask<String>() {
            @Override
            void onStart() {
                // Starting a load drops any offer fetched by an earlier show, so isReady stays
                // false until show fetches again.
                popupOffers = null;
                setLoading(true);
                setLoaded(false);
                cacheKey = null;
            }

            @Override
            boolean attempt() {
                // Retries stop as soon as a non-empty key arrives. After three empty results,
                // loaded stays false and show refuses with "Use load() first before show()".
                return TextUtils.isEmpty(cacheKey);
            }

            @Override
            void onAttempt() {
                cacheKey = AssetDownloader.getRewardedPopupUrl();
            }

            @Override
            void onFinish() {
                setLoading(false);
                setLoaded(!TextUtils.isEmpty(cacheKey));
            }
        }.runWithAttempts(3);
    }

    @Override
    public void show() {
        showInternal();
    }

    /**
     * Synchronized on the instance so two threads calling show cannot both pass the loading check
     * before either one sets it. The lock covers only the checks and the enqueueing, not the
     * background work.
     */
    private synchronized void showInternal() {
        if (!PersonaSdk.isInitialized()) {
            handleError(SdkException.create(1, "You should initialize sdk first."));
        } else {
            if (TextUtils.isEmpty(getAdId())) {
                handleError(SdkException.create(1, "placementId should not be empty."));
            } else if (isLoading()) {
                handleError(SdkException.create(5, "This ad is loading now, please wait some while"));
            } else if (isShowing()) {
                handleError(SdkException.create(5, "Advertise already has been showed"));
            } else {

                // The key from a successful load persists across shows, since only cacheOffers
                // resets it.
                if (TextUtils.isEmpty(cacheKey)) {
                    handleError(SdkException.create(4, "Use load() first before show()"));
                } else {

                    // Marked loading here, not on the worker, so a second call right after this
                    // one is refused above.
                    setLoading(true);
                    ThreadUtils.enqueue(new ThreadUtils.BackgroundTask("POPUP_OFFER", 0, "") {
                        @Override
                        public void doWork() {
                            try {
                                if (RestClient.isNetworkAvailable(PersonaSdk.getAppContext())) {
                                    if (SdkManager.getInstance().hasConfig()) {

                                        // fetchOffers blocks this task. Its onFinish sets loaded
                                        // from the download result and clears loading, so the
                                        // isReady check in startPopupActivity, which needs loading
                                        // to be false, can pass.
                                        fetchOffers();

                                        final Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isLoaded()) {
                                                    startPopupActivity();
                                                } else {
                                                    // On a failed download loading is already cleared;
                                                    // only the listener is told and no activity starts.
                                                    PersonaAdListener l = getListener();
                                                    if (l != null) {
                                                        l.onAdFailed(new RuntimeException("No ads available now"));
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        setLoading(false);
                                        handleError(SdkException.create(1, "You should initialize sdk first."));
                                    }
                                } else {
                                    setLoading(false);
                                    handleError(SdkException.create(3, "No network"));
                                }
                            } catch (Throwable e) {
                                setLoading(false);
                                handleError(SdkException.create(2, "loadAd", e));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Up to 3 tries. Here done means the download into the cache key succeeded.
     */
    private void fetchOffers() {
        new RetryTask<PopupResponse>() {
            @Override
            void onStart() {
                popupOffers = null;
                setLoading(true);
                setLoaded(false);
            }

            @Override
            boolean attempt() {
                // Keeps trying while there is no response or the last download failed. It stops
                // early only once a fetched offer has been stored under the key.
                return popupOffers == null || !done;
            }

            @Override
            void onAttempt() {
                // Each try fetches again and replaces popupOffers. For example, a fetch with a
                // failed download followed by a fetch with a good download stops after the second
                // try with loaded true.
                popupOffers = SdkManager.getInstance().configLoader.fetchPopupOffers(getAdId());
                // The download is tried only when both the key and the response are present. A
                // null fetch leaves done unchanged from the last attempt.
                if (cacheKey != null && popupOffers != null) {
                    logMessage("Got Popup Offers");
                    logMessage("Try to cache Popup Offers");
                    done = AssetDownloader.downloadPopupOffer(cacheKey, popupOffers);
                }
            }

            @Override
            void onFinish() {
                // Loaded reflects only whether the download succeeded, and it gates startPopupActivity
                // on the main thread.
                setLoaded(done);
                setLoading(false);
                String statusMessage = "Popup Offers caching failed";
                if (isLoaded()) {
                    statusMessage = "Popup Offers caching is finished";
                }
                logMessage(statusMessage);
            }
        }.runWithAttempts(3);
    }

    private PopupResponse popupOffers;

    /**
     * Taken from the last fetched offer, so it is null after a load until show has fetched one.
     */
    @Override
    String getImpressionId() {
        String result = null;
        if (popupOffers != null) {
            result = popupOffers.impressionId;
        }
        return result;
    }

    @Override
    protected void reset() {
    }

    /**
     * Null unless PopupResponse.isValid accepts the fetched response; getClickUrl reads the
     * tracking URL through the same check.
     */
    @Override
    String getUrl() {
        String tmp = null;
        if (PopupResponse.isValid(popupOffers)) {
            tmp = popupOffers.offer.getUrl();
        }
        return tmp;
    }

    String getClickUrl() {
        String tmp = null;
        if (PopupResponse.isValid(popupOffers)) {
            tmp = popupOffers.trackingUrl;
        }
        return tmp;
    }

    /**
     * After fetchOffers this holds only when the download succeeded and the fetched offer has a
     * non-empty URL.
     */
    @Override
    public boolean isReady() {
        return PersonaSdk.isInitialized()
                && isLoaded()
                && !isLoading()
                && PopupResponse.isValid(popupOffers)
                && !TextUtils.isEmpty(getAdId())
                && !TextUtils.isEmpty(popupOffers.offer.getUrl());
    }

    /**
     * Runs on the main thread after fetchOffers. It checks network, id, showing and readiness in
     * that order and reports the first failure; otherwise it starts the activity in a new task
     * with only the placement id as extra.
     */
    private void startPopupActivity() {
        if (!RestClient.isNetworkAvailable(PersonaSdk.getAppContext())) {
            handleError(SdkException.create(3, "No network"));
        } else {
            if (TextUtils.isEmpty(getAdId())) {
                handleError(SdkException.create(1, "placementId should not be empty."));

            } else if (isShowing()) {
                handleError(SdkException.create(4, "Advertise already has been showed"));
            } else if (isReady()) {

                Intent intent = new Intent(PersonaSdk.getAppContext(), PopupOfferActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("PopupOfferAd", getAdId());
                logMessage("Starting popup offers activity");
                PersonaSdk.getAppContext().startActivity(intent);

            } else {
                handleError(SdkException.create(4, "No ads available now"));
            }
        }
    }

}
