/*
 * Shows video or playable campaign ads for one placement. It loads up to three campaigns, caches
 * their assets on disk, and starts an activity for the campaign that is current in the cache.
 * getInstance keeps one object per placement id. load checks its preconditions on the caller's
 * thread, marks itself loading, and then a worker fetches campaigns. The worker caches each entry,
 * with up to three attempts, and notifies the listener on the main thread before and after. The
 * current cache entry supplies the impression id, URL, video URI and reward data used by the
 * AdBase reporting flow; dismissing the ad removes that entry.
 */
package ly.persona.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.persona.sdk.util.CollectionUtils;
import ly.persona.sdk.util.FileStore;
import ly.persona.sdk.util.ThreadUtils;
import ly.persona.sdk.c.PersonaAdListener;
import ly.persona.sdk.d.Impression;
import ly.persona.sdk.d.SdkException;

/**
 * @hide
 */
public class VideoAd extends AdBase<VideoAd, PersonaAdListener> {

    /**
     * Keyed by placement id, with null stored under "". A ConcurrentHashMap lets the first lookup
     * in getInstance run without the lock.
     */
    private static final Map<String, VideoAd> instances = new ConcurrentHashMap<String, VideoAd>();
    /**
     * Per-instance cache whose current entry drives isReady, getUrl, getVideoUri and reward
     * handling.
     */
    protected final CampaignCache cache = new CampaignCache();

    protected VideoAd() {
        super();
    }

    /**
     * Returns one instance per placement, and a null id is treated as "". The first
     * containsKey/get pair reads the concurrent map outside the lock; only creation is synchronized.
     */
    public static VideoAd getInstance(String placementId) {
        if (placementId == null) {
            placementId = "";
        }
        VideoAd instance = null;
        if (instances.containsKey(placementId)) {
            instance = instances.get(placementId);
        }
        if (instance == null) {
            // The second lookup under the class lock makes two threads asking for a new placement
            // get the same object.
            synchronized (VideoAd.class) {
                if (instances.containsKey(placementId)) {
                    instance = instances.get(placementId);
                }
                if (instance == null) {
                    instance = new VideoAd();
                    instance.initAdId(placementId);
                    instances.put(placementId, instance);
                }
            }
        }
        return instance;
    }

    @Override
    public void load() {
        // A plain load always asks for a single campaign.
        loadAds(1);
    }

    protected void loadAds(final int numOfCampaigns) {
        // Only 1 to 3 campaigns are allowed; for example, 0 or 4 is rejected here before any other
        // check. The first failing check reports its error, and nothing else happens.
        if (!(numOfCampaigns >= 1 && numOfCampaigns <= 3)) {
            handleError(SdkException.create(1, "numOfCampaigns should be: " +
                    "0 < numOfCampaigns <= 3"));
        } else if (!PersonaSdk.isInitialized()) {
            handleError(SdkException.create(1, "You should initialize sdk first."));
        } else if (TextUtils.isEmpty(getAdId())) {
            handleError(SdkException.create(1, "placementId should not be empty."));
        } else if (isLoading()) {
            handleError(SdkException.create(5, "This ad is loading now, " +
                    "please wait some while"));
        } else if (!cache.canShow()) {
            handleError(SdkException.create(121, "Please show an cached ad " +
                    "in order to load more"));
        } else {
            // Marked loading here, not on the worker, so a second call right after this one is
            // refused above.
            setLoading(true);
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on a worker thread. Every exit path that does not reach
                        // cacheCampaigns clears the loading flag itself, or later loads would be
                        // refused.
                        boolean isAvailable = RestClient.isNetworkAvailable(PersonaSdk.getAppContext());

                        if (isAvailable) {
                            // The config check is made here, after loading was set, so this branch
                            // has to clear the flag.
                            if (!SdkManager.getInstance().hasConfig()) {
                                setLoading(false);
                                handleError(SdkException.create(1, "You should " +
                                        "initialize sdk first."));
                            } else {
                                // The first callback is posted before caching starts. The second
                                // is posted after cacheCampaigns returns and reads isLoaded() when
                                // it runs, reporting either success or a failure with "No ads
                                // available now".
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PersonaAdListener listener = getListener();
                                        if (listener != null) {
                                            listener.onAdOpened();
                                        }
                                    }
                                });

                                cacheCampaigns(numOfCampaigns);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PersonaAdListener listener = getListener();
                                        if (listener != null) {
                                            if (isLoaded()) {
                                                listener.onAdClosed();
                                            } else {
                                                listener.onAdFailed(new RuntimeException("No ads available now"));
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            // Both flags are cleared so a later load can try again, and the error
                            // carries code 3.
                            setLoading(false);
                            setLoaded(false);
                            handleError(SdkException.create(3, "No network"));
                        }
                    } catch (Throwable e) {
                        setLoading(false);
                        setLoaded(false);
                        handleError(SdkException.create(2, "loadAd", e));
                    }
                }
            });
        }
    }

    /**
     * Retries the fetch and cache step up to 3 times. Here "done" means success: it is true
     * once an entry has been cached, and that stops further attempts.
     */
    private void cacheCampaigns(final int numOfCampaigns) {
        new RetryTask<CampaignList>() {
            @Override
            void onStart() {
                setLoading(true);
                done = false;
            }

            @Override
            boolean attempt() {
                return !done;
            }

            @Override
            void onAttempt() {
                // The fetched list is kept in the task buffer, so a retry after a failed download
                // caches the same list again instead of fetching a new one. A null fetch returns
                // with done still false, which allows another attempt.
                CampaignList object = getBuffer();
                if (object == null) {
                    object = SdkManager.getInstance().configLoader.fetchCampaigns(
                            VideoAd.this.getAdId(),
                            numOfCampaigns,
                            VideoAd.this.cache.getCachedCampaignIds());
                    if (object != null) {
                        setBuffer(object);
                    } else {
                        return;
                    }
                }

                // An empty list leaves done false. The loop stops at the first entry that fails,
                // so done ends true only when every entry is cached. For example, if A succeeds
                // and B fails, done is false, and the next attempt finds A in the local cache.
                if (CollectionUtils.isNotEmpty(object.entries)) {
                    logMessage("Got Campaign entity");
                    int size = object.entries.size();
                    for (int i = 0; i < size; i++) {
                        CampaignList.Campaign entry = object.entries.valueAt(i);
                        String message = entry.isRewardedVideoType() ?
                                "Try to cache campaign video" : "Try to cache campaign playable html";
                        logMessage(message);
                        done = cacheEntry(entry);
                        if (!done) {
                            break;
                        }
                    }
                }
            }

            @Override
            void onFinish() {
                setLoading(false);
                // The loaded flag mirrors done; schedule is passed true when caching failed.
                setLoaded(done);
                final String message = isLoaded() ? "Campaign caching is finished"
                        : "Campaign caching failed";
                logMessage(message);
                CampaignAlarmReceiver.schedule(!done);
            }
        }.runWithAttempts(3);
    }

    /**
     * Invalid entries give false. A local cache hit returns true with no work, and a global hit is
     * copied into the local cache. Otherwise the asset is downloaded by type, "rewardedVideo" or
     * "playable", and any other type fails. A successful download is added to both caches.
     */
    protected boolean cacheEntry(CampaignList.Campaign entry) {
        boolean result = false;
        if (CampaignList.isValidEntry(entry)) {
            result = cache.isInLocalCache(entry);
            if (!result) {
                result = cache.isInGlobalCache(entry);
                if (result) {
                    cache.addToLocalCache(entry);
                } else {
                    switch (entry.type) {
                        case "rewardedVideo":
                            result = downloadRewardedVideo(entry);
                            break;
                        case "playable":
                            result = downloadPlayable(entry);
                            break;
                        default:
                            break;
                    }
                    if (result) {
                        cache.addToGlobalCache(entry);
                        cache.addToLocalCache(entry);
                    }
                }
            }
        }
        return result;
    }

    protected boolean downloadPlayable(CampaignList.Campaign entry) {
        return AssetDownloader.downloadPlayable(entry);
    }

    protected boolean downloadRewardedVideo(CampaignList.Campaign entry) {
        return AssetDownloader.downloadVideo(entry);
    }

    @Override
    String getImpressionId() {
        // Null when nothing is current, and AdBase then posts no impression report.
        String impressionId = null;
        if (cache.getCurrent() != null) {
            impressionId = cache.getCurrent().impressionId;
        }
        return impressionId;
    }

    @Override
    protected void notifyRewarded() {
        // Called on the main thread through grantReward. Only a current entry that is a rewarded
        // video and is client-rewarded produces an Impression for the listener.
        if (cache.getCurrent() != null && cache.getCurrent().isRewardedVideo()) {
            if (cache.getCurrent().isClientRewarded()) {
                Impression impression = cache.getCurrent().toRewardData();
                logMessage("User rewarded: " + impression.toString());
                PersonaAdListener listener = getListener();
                if (listener != null) {
                    listener.onImpression(impression);
                }
            }
        }
    }

    @Override
    String getUrl() {
        String path = null;
        // For video-type entries the value comes from loadHtml; for others it is the entry's
        // folder path. Null when not ready.
        if (isReady()) {
            CampaignList.Campaign entry = cache.getCurrent();
            if (entry.isRewardedVideoType()) {
                path = entry.loadHtml();
            } else {
                path = entry.getFolderPath();
            }
        }

        return path;
    }

    String getTrackingUrl() {
        String url = null;
        if (isReady()) {
            url = cache.getCurrent().getPreparedTrackingUrl();
        }
        return url;
    }

    String getAndroidPackageId() {
        String id = null;
        if (isReady()) {
            id = cache.getCurrent().getAndroidPackageId();
        }
        return id;
    }

    /**
     * Checks the entry's type, while isRewarded checks isRewardedVideo; the two are separate tests
     * and are used for different decisions.
     */
    boolean isRewardedType() {
        return cache.getCurrent() != null && cache.getCurrent().isRewardedVideoType();
    }

    Uri getVideoUri() {
        Uri videoUri = null;
        // Without a current entry there is no video, and null is returned.
        CampaignList.Campaign entry = cache.getCurrent();
        String videoId = entry != null ? entry.getHash() : null;
        if (isReady() && !TextUtils.isEmpty(videoId)) {
            videoUri = FileStore.getVideoUri(videoId);
        }

        return videoUri;
    }

    boolean isRewarded() {
        return cache.getCurrent() != null && cache.getCurrent().isRewardedVideo();
    }

    boolean isPlayable() {
        return !isRewarded();
    }

    private Class getActivityClass() {
        // The activity is chosen by the entry's type, not by whether it grants a reward.
        return isRewardedType() ? CampaignVideoActivity.class : CampaignPlayableActivity.class;
    }

    /**
     * A rewarded video is watched to its end; other videos may be closed after the skip time.
     */
    boolean isSkippable() {
        return !isRewarded();
    }

    /**
     * A rewarded playable keeps its close button hidden for the long countdown.
     */
    boolean hasLongCountdown() {
        return isRewarded();
    }

    /**
     * Videos drive their countdown from the player, so the activity's timer is off for them.
     */
    boolean isCountdownDisabled() {
        return isRewardedType();
    }

    void onShow() {
        logMessage("Campaign is on screen");
    }

    @Override
    void setShowing(boolean showing) {
        super.setShowing(showing);
        CampaignList.Campaign entry = cache.getCurrent();
        if (showing && entry != null) {
            entry.setShowed(true);
        }
    }

    @Override
    void onAdStarted() {
        // When auto caching is on, starting an impression queues the next single-campaign load,
        // which may still be refused by loadAds' checks.
        if (CampaignCache.isAutoCache()) {
            loadAds(1);
        }
    }

    @Override
    protected void onAdDismissed() {
        // Drops the current entry, which the impression id and reward data are read from.
        cache.removeCurrent();
    }

    @Override
    public boolean isReady() {
        // Needs an initialized SDK, a current cached entry and a non-empty placement id.
        return  PersonaSdk.isInitialized() && cache.getCurrent() != null && !TextUtils.isEmpty(getAdId());
    }

    @Override
    public void show() {
        // Checks run in order: network, placement id, already showing, ready, then loading; the
        // first one that fails is reported and no activity starts.
        if (!RestClient.isNetworkAvailable(PersonaSdk.getAppContext())) {
            handleError(SdkException.create(3, "No network"));
        } else if (TextUtils.isEmpty(getAdId())) {
            handleError(SdkException.create(1, "placementId should not be empty."));
        } else if (isShowing()) {
            handleError(SdkException.create(5, "Advertise already has been " +
                    "showed"));
        } else if (!isReady()) {
            handleError(SdkException.create(4, "No ads available now"));
        } else if (isLoading()) {
            handleError(SdkException.create(5, "This ad is loading now, " +
                    "please wait some while"));
        } else {
            Intent intent = new Intent(PersonaSdk.getAppContext(), getActivityClass());
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity receives the placement id under "CampaignAd", and the orientation under
            // "ort" only when the entry has one.
            intent.putExtra("CampaignAd", getAdId());

            final String orientation = cache.getCurrent().orientation;
            if (!TextUtils.isEmpty(orientation)) {
                intent.putExtra("ort", orientation);
            }

            logMessage("Starting Campaign activity");
            PersonaSdk.getAppContext().startActivity(intent);
        }
    }
}
