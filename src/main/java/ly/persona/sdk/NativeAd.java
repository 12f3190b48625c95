/*
 * Loads batches of native ad campaigns for one placement and hands them to a BatchAdListener as a
 * plain list of entries. loadAds clamps the requested count to 1..5 and checks SDK state. It then
 * runs cacheNativeAds on a worker thread, which fills nativeResponse through a retrying fetch and
 * sets the loaded flag from the outcome. The main thread gets onAdOpened before the fetch, and
 * afterwards either onAdClosed followed by the data set, or onAdFailed. The track methods pass the
 * given id to the superclass reporting methods, and trackClick also opens NativeAdActivity.
 */
package ly.persona.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.persona.sdk.util.CollectionUtils;
import ly.persona.sdk.util.ThreadUtils;
import ly.persona.sdk.c.BatchAdListener;
import ly.persona.sdk.d.SdkException;

public class NativeAd extends AdBase<NativeAd, BatchAdListener> {


    /**
     * Keyed by placement id, with null mapped to the empty string, so all callers asking for the
     * same placement share one instance and its loading state.
     */
    private static final Map<String, NativeAd> instances = new ConcurrentHashMap<>();

    public static NativeAd getInstance(String placementId) {
        if (placementId == null) {
            placementId = "";
        }
        // Double-checked lookup: the unlocked read serves the common case. The second read under
        // the class lock stops two threads from both creating and registering an instance for the
        // same id.
        NativeAd tmp = instances.containsKey(placementId) ? instances.get(placementId) : null;
        if (tmp == null) {
            synchronized (NativeAd.class) {

                tmp = instances.containsKey(placementId) ? instances.get(placementId) : null;
                if (tmp == null) {
                    tmp = new NativeAd();
                    tmp.initAdId(placementId);
                    instances.put(placementId, tmp);
                }
            }
        }
        return tmp;
    }

    /**
     * Set by cacheNativeAds only when a response with entries arrives, and cleared when a caching
     * run starts. getDataSet and isReady read it from other threads.
     */
    protected CampaignResponse nativeResponse;

    private String campaignType = "all";

    @Override
    public void load() {
        loadAds(1);
    }


    /**
     * singleCampaign is decided from the raw argument before clamping. So a first call of
     * loadAds(0) loads one campaign but never pre-caches assets on this instance.
     */
    public void loadAds(final int numOfCampaigns) {

        // Fixed by the first load: assets are pre-cached only for single-campaign loads
        if (singleCampaign == null) {
            singleCampaign = numOfCampaigns == 1;
        }

        int number = numOfCampaigns;
        if (number < 1) {
            handleError(SdkException.create(1, "numOfCampaigns should be > 0"));
            number = 1;
        }
        // Out-of-range counts are reported yet still loaded after clamping. For example,
        // loadAds(8) posts an error and then loads 5 campaigns.
        if (number > 5) {
            handleError(SdkException.create(1, "numOfCampaigns should be <= 5"));
            number = 5;
        }

        if (!PersonaSdk.isInitialized()) {
            handleError(SdkException.create(1, "You should initialize sdk first."));
        } else {
            if (TextUtils.isEmpty(getAdId())) {
                handleError(SdkException.create(1, "placementId should not be empty."));
            } else if (isLoading()) {
                handleError(SdkException.create(5, "This ad is loading now, please wait some while"));
            } else {

                final int finalNumber = number;
                // Marked loading here, not on the worker, so a second call right after this one is
                // refused above.
                setLoading(true);

                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RestClient.isNetworkAvailable(PersonaSdk.getAppContext())) {
                                if (SdkManager.getInstance().hasConfig()) {
                                    final Handler handler = new Handler(Looper.getMainLooper());

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            BatchAdListener l = getListener();
                                            if (l != null) {
                                                l.onAdOpened();
                                            }
                                        }
                                    });

                                    // Runs synchronously on the worker between the two posts. So
                                    // onAdOpened is queued before fetching starts, and the result
                                    // callback is queued only after cacheNativeAds returns. The
                                    // loaded flag set there decides which callback fires.
                                    cacheNativeAds(finalNumber);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            BatchAdListener l = getListener();
                                            if (l != null) {
                                                if (isLoaded()) {
                                                    l.onAdClosed();
                                                    List<Object> dataSet = NativeAd.this.getDataSet();
                                                    l.onDataSetsReceived(dataSet);
                                                } else {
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
                                // Clearing loaded here means isLoaded no longer reports an earlier
                                // successful load once the network is gone.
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
    }

    private Boolean singleCampaign;

    /**
     * Tries up to 3 times to get campaigns. Here done means "got entries" and stops further
     * attempts. A buffered response is used before any new fetch.
     */
    private void cacheNativeAds(final int numOfCampaigns) {
        new RetryTask<CampaignResponse>() {
            @Override
            void onStart() {
                // nativeResponse is cleared at the start so that a failed run shows no earlier
                // response through getDataSet or isReady.
                setLoading(true);
                done = false;
                nativeResponse = null;
            }

            @Override
            boolean attempt() {
                return !done;
            }

            @Override
            void onAttempt() {
                CampaignResponse item = getBuffer();
                if (item == null) {

                    item = SdkManager.getInstance().configLoader.fetchNativeAd(getAdId(), numOfCampaigns, campaignType, new ArrayList());
                    // A null fetch leaves done false, so another attempt is allowed.
                    if (item == null) {
                        return;
                    }
                    setBuffer(item);
                }
                // A response with no entries leaves done false and nativeResponse null, so after
                // its tries the run counts as failed even though a response arrived.
                if (CollectionUtils.isNotEmpty(item.entries)) {
                    nativeResponse = item;
                    logMessage("Got Native entity");
                    for (CampaignResponse.CampaignEntry entry : item.entries) {

                        // This unboxing is reached only through loadAds, which assigns
                        // singleCampaign before scheduling the worker.
                        if (singleCampaign) {
                            logMessage("Try to cache native ad");
                            AssetDownloader.downloadNativeAd(entry);
                        }
                        // The placement id stored as the label is later passed to NativeAdActivity
                        // by trackClick as the placementId extra.
                        entry.label = getAdId();
                    }
                    done = true;
                }
            }

            @Override
            void onFinish() {
                setLoading(false);
                // Loaded mirrors done, which becomes true only once a response with entries is
                // held. The main-thread post reads it to choose between onAdClosed and onAdFailed.
                setLoaded(done);
                String statusMessage = "Native caching failed";
                if (isLoaded()) {
                    statusMessage = "Native caching is finished";
                }
                logMessage(statusMessage);
            }
        }.runWithAttempts(3);
    }


    /**
     * Reads the field once into a local, so a run clearing it between the check and the copy
     * cannot cause a failure. Each call returns a new list, which is empty when nothing is loaded.
     */
    public final List<Object> getDataSet() {
        final CampaignResponse response = nativeResponse;
        List<Object> result = new ArrayList<Object>();
        if (response != null && CollectionUtils.isNotEmpty(response.entries)) {
            result.addAll(response.entries);
        }

        return result;
    }

    /**
     * Checks that a response with entries is held rather than reading the loaded flag, since
     * nativeResponse is set only for non-empty entries.
     */
    @Override
    public boolean isReady() {
        return PersonaSdk.isInitialized()
                && !TextUtils.isEmpty(getAdId())
                && nativeResponse != null;
    }

    @Override
    protected void show() {}

    protected NativeAd() {}

    @Override
    public NativeAd setListener(BatchAdListener listener) {
        return super.setListener(listener);
    }

    public void trackImpression(String adId) {
        super.onShown(adId);
    }

    /**
     * Reports the click and opens the entry's tracking URL (and its app's store page) in
     * NativeAdActivity.
     */
    public void trackClick(String adId) {
        super.onClicked(adId);
        // Iterates over a fresh copy of the data set. Each entry whose impression id matches
        // starts its own NativeAdActivity in a new task, which is required when starting from the
        // application context.
        for (CampaignResponse.CampaignEntry entry : getDataSet().toArray(new CampaignResponse.CampaignEntry[0])) {
            if (entry.impressionId.equals(adId)) {
                Intent intent = new Intent(PersonaSdk.getAppContext(), NativeAdActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("trackingUrl", entry.trackingUrl);
                intent.putExtra("appId", entry.info.appId);
                intent.putExtra("placementId", entry.label);
                PersonaSdk.getAppContext().startActivity(intent);
            }
        }
    }

    public void trackView(String adId) {
        super.onFinished(adId);
    }
}
