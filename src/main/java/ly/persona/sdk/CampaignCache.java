/*
 * Holds campaigns in two caches keyed by Campaign.getKey: a static map shared by every instance
 * and a per-instance sparse array. getCurrent picks the local entry with the smallest key and
 * keeps it as current until removeCurrent drops it, after which the next call picks the next
 * smallest. The static autoCache flag is only stored and read here.
 */
package ly.persona.sdk;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import ly.persona.sdk.util.CollectionUtils;

final class CampaignCache {
    /**
     * Static and concurrent, so one map serves all instances and threads.
     */
    private final static ConcurrentHashMap<Integer, CampaignList.Campaign> globalCache = new ConcurrentHashMap<Integer, CampaignList.Campaign>();

    private volatile static boolean autoCache = true;

    private final SparseArray<CampaignList.Campaign> localCache;
    private CampaignList.Campaign currentEntry;


    CampaignCache() {
        this.localCache = new SparseArray<CampaignList.Campaign>();
        currentEntry = null;
    }

    /**
     * Returns true if there is no current campaign or the current one was already shown.
     * Returns false if the current campaign was not shown yet.
     */
    final boolean canShow() {
        final CampaignList.Campaign entry = getCurrent();
        return entry == null || entry.isShowed();
    }

    static void setAutoCache(boolean autoCache) {
        CampaignCache.autoCache = autoCache;
    }

    static boolean isAutoCache() {
        return autoCache;
    }

    final CampaignList.Campaign getCurrent() {
        if (currentEntry == null && CollectionUtils.isNotEmpty(localCache)) {
            // SparseArray keeps keys sorted, so index 0 holds the smallest key.
            currentEntry = localCache.valueAt(0);
        }

        return currentEntry;
    }

    final void removeCurrent() {
        if (CollectionUtils.isNotEmpty(localCache)) {
            // Only acts when the local cache has entries; clearing currentEntry makes the next
            // getCurrent choose again.
            localCache.remove(currentEntry.getKey());
            currentEntry = null;
        }
    }

    boolean isInLocalCache(CampaignList.Campaign entry) {
        return entry != null && localCache.get(entry.getKey()) != null;
    }

    boolean isInGlobalCache(CampaignList.Campaign entry) {
        return entry != null && globalCache.containsKey(entry.getKey());
    }

    final void addToGlobalCache(CampaignList.Campaign entry) {
        // An entry whose key is already present is not replaced, so the first campaign with a
        // given key stays.
        if (!isInGlobalCache(entry)) {
            globalCache.put(entry.getKey(), entry);
            PersonaLogger.debug("CAMPAIGNS", "added Entry to global cache: " + entry.getKey());
        }
    }

    final void addToLocalCache(CampaignList.Campaign entry) {
        // Same rule as the global cache: a second entry with an existing key is ignored.
        if (!isInLocalCache(entry)) {
            localCache.put(entry.getKey(), entry);
            PersonaLogger.debug("CAMPAIGNS", "added Entry to local cache: " + entry.getKey());
        }
    }

    public List<String> getCachedCampaignIds() {
        final List<String> campaignIds = new ArrayList<String>();
        // Ids come out in key order; entries without a campaign id are skipped.
        for (int i = 0; i < localCache.size(); i++) {
            final CampaignList.Campaign entry = localCache.valueAt(i);
            if (entry != null && !TextUtils.isEmpty(entry.campaignId)) {
                campaignIds.add(entry.campaignId);
            }
        }

        return campaignIds;
    }
}
