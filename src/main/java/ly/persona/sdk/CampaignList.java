/*
 * Turns a JSON response body into campaigns keyed by Campaign.getKey, each with its media URLs,
 * reward settings and end cards. parse reads the top-level fields and the "data" array, passing
 * each element to Campaign.parse, which calls EndCard.parseEndCards. A Campaign also finds the
 * local folder and index HTML of its creative through FileStore using its hash, and answers
 * reward-type checks from its parsed strings.
 */
package ly.persona.sdk;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ly.persona.sdk.util.CollectionUtils;
import ly.persona.sdk.util.FileStore;
import ly.persona.sdk.util.JsonUtils;
import ly.persona.sdk.d.Impression;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class holding response data
 */
final class CampaignList extends BaseResponse {

    public SparseArray<Campaign> entries;
    public int campaignCount;

    /**
     * Full campaign response parsing
     */
    static CampaignList parse(HttpClient.RestResponse response) {
        CampaignList result = null;

        // A null response or empty body gives null without any parsing.
        if (response != null && !TextUtils.isEmpty(response.getBody())) {
            try {
                JSONObject json = new JSONObject(response.getBody());
                result = new CampaignList();
                result.code = response.getCode();
                // parseFields fills the shared response fields; the count below falls back to 0
                // when "numOfCampaigns" is missing or not a number.
                result.parseFields(json);

                // parse list
                result.campaignCount = json.optInt("numOfCampaigns");
                // Without "data", entries stays null rather than becoming an empty array.
                if (json.has("data")) {
                    JSONArray jsonArray = json.getJSONArray("data");
                    int len = jsonArray.length();

                    result.entries = new SparseArray<Campaign>();
                    for (int i = 0; i < len; i++) {
                        // An element that is not an object throws ClassCastException, which the
                        // catch turns into a null result for the whole response.
                        JSONObject jObject = (JSONObject) jsonArray.get(i);
                        Campaign entry = Campaign.parse(jObject);
                        if (entry != null) {
                            // append accepts keys in any order; a later campaign whose hash gives
                            // the same key replaces the earlier one.
                            result.entries.append(entry.getKey(), entry);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Any failure drops the partly built list, so callers get either a full parse or
                // null.
                result = null;
            }
        }

        return result;
    }

    public static boolean isValidEntry(Campaign entry) {
        // A campaign counts as usable only with a non-empty type, impression id and hash.
        return entry != null && !TextUtils.isEmpty(entry.type)
                && !TextUtils.isEmpty(entry.impressionId)
                && !TextUtils.isEmpty(entry.hash);
    }

    /**
     * Campaign creative
     */
    static class Campaign {
        public String impressionId;
        public String campaignId;
        public String hash;
        public String videoUrl;
        public String zippedUrl;

        @Deprecated
        public String trackingUrl;
        public String preparedTrackingUrl;
        public String md5;

        public String type;
        public String tag;
        public String androidPackageId;

        public String adUnitType;
        private Boolean rewardedVideoCache;

        public int rewardAmount;
        public String rewardMethod;
        public String baseUrl;

        public String customImage;
        public String orientation;

        public List<CampaignList.EndCard> endCards;

        public List<String> playableAssetsUrls;

        private Boolean rewardedVideoTypeCache;
        private String folderPath;

        private boolean showed;

        /**
         * Missing string keys become "" through optString, not null, and rewardAmount becomes 0.
         * Only a null json gives null; if reading playableAssetsUrls throws, the entry is still
         * returned with the fields read so far and no end cards.
         */
        private static Campaign parse(JSONObject json) {
            Campaign entry = null;

            if (json != null) {
                try {
                    entry = new Campaign();
                    entry.impressionId = json.optString("impressionId");
                    entry.campaignId = json.optString("campaignId");
                    entry.hash = json.optString("hash");

                    entry.videoUrl = json.optString("videoUrl");
                    entry.zippedUrl = json.optString("zippedUrl");
                    entry.trackingUrl = json.optString("trackingUrl");
                    entry.preparedTrackingUrl = json.optString("preparedTrackingUrl");
                    entry.md5 = json.optString("md5");

                    entry.type = json.optString("type");
                    entry.tag = json.optString("tag");
                    entry.androidPackageId = json.optString("androidPackageId");
                    entry.adUnitType = json.optString("adUnitType");
                    entry.rewardAmount = json.optInt("rewardAmount");

                    entry.rewardMethod = json.optString("rewardMethod");
                    entry.baseUrl = json.optString("baseUrl");
                    entry.customImage = json.optString("customImage");
                    entry.orientation = json.optString("orientation");

                    if (json.has("playableAssetsUrls") && !json.isNull("playableAssetsUrls")) {
                        final JSONArray array = json.getJSONArray("playableAssetsUrls");
                        entry.playableAssetsUrls = JsonUtils.toStringList(array);
                    }

                    entry.endCards = EndCard.parseEndCards(json);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return entry;
        }

        public int getKey() {
            // Derived from the hash, so the same hash maps to the same key here and in
            // CampaignCache.
            return hash.hashCode();
        }

        String getHash() {
            return hash;
        }

        String getCacheKey() {
            return hash;
        }

        String getFolderPath() {
            // Recomputed on every call from the native directory and the cache key; the result is
            // stored in folderPath as well as returned.
            final File folder = new File(FileStore.getNativeDir(), getCacheKey());
            folderPath = FileStore.getIndexUrl(folder);
            return folderPath;
        }

        String loadHtml() {
            String html = null;

            try {
                // Reads the index file under the web directory for this hash and fills in the
                // impression id; any exception leaves the result null.
                File folder = new File(FileStore.getWebDir(), getCacheKey());
                File indexFile = FileStore.getIndexFile(folder);
                html = FileStore.readTextFile(indexFile);
                html = injectImpressionId(html, impressionId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return html;
        }

        private String injectImpressionId(String html, String impressionId) {
            // Pattern.quote makes the braces literal, so every "{{impressionId}}" placeholder is
            // replaced.
            return html.replaceAll(Pattern.quote("{{impressionId}}"), impressionId);
        }

        public boolean isShowed() {
            return showed;
        }

        public void setShowed(boolean showed) {
            this.showed = showed;
        }

        final boolean isRewardedVideo() {
            // Worked out once on the first call from adUnitType (case-insensitive
            // "rewarded_video") and cached; later changes to adUnitType are not seen.
            if (rewardedVideoCache == null) {
                rewardedVideoCache = false;
                if (!TextUtils.isEmpty(adUnitType)) {
                    rewardedVideoCache = adUnitType.equalsIgnoreCase("rewarded_video");
                }
            }
            return rewardedVideoCache;
        }

        public final boolean isClientRewarded() {
            boolean result = false;
            // Not cached, unlike the checks around it; true only when rewardMethod is "client" in
            // any case.
            if (!TextUtils.isEmpty(rewardMethod)) {
                result = rewardMethod.equalsIgnoreCase("client");
            }
            return result;
        }

        final boolean isRewardedVideoType() {
            if (rewardedVideoTypeCache == null) {
                // Same once-only caching as isRewardedVideo, but tested against type
                // "rewardedVideo".
                rewardedVideoTypeCache = false;
                if (!TextUtils.isEmpty(type)) {
                    rewardedVideoTypeCache = type.equalsIgnoreCase("rewardedVideo");
                }
            }
            return rewardedVideoTypeCache;
        }

        final Impression toRewardData() {
            // Copies the reward-related fields into a new Impression.
            return new Impression(impressionId, type, rewardMethod, adUnitType, rewardAmount);
        }

        public String getPreparedTrackingUrl() {
            return preparedTrackingUrl;
        }

        public String getAndroidPackageId() {
            return androidPackageId;
        }
    }

    static class EndCard {
        public String endUrl;
        public List<String> endAssets;

        public EndCard(String endUrl) {
            this.endUrl = endUrl;
        }

        private static List<EndCard> parseEndCards(JSONObject jsonObject) {
            List<EndCard> endCards = null;
            // Returns null only for a null object; otherwise at least an empty list, with one card
            // per non-empty string in the "endUrl" array.
            if (jsonObject != null) {
                try {
                    // endUrls
                    endCards = new ArrayList<EndCard>();

                    if (jsonObject.has("endUrl") && !jsonObject.isNull("endUrl")) {
                        final JSONArray array = jsonObject.getJSONArray("endUrl");
                        final List<String> endUrls = JsonUtils.toStringList(array);
                        if (CollectionUtils.isNotEmpty(endUrls)) {
                            for (final String endUrl : endUrls) {
                                if (!TextUtils.isEmpty(endUrl)) {
                                    endCards.add(new EndCard(endUrl));
                                }
                            }
                        }
                    }

                    // endAssets
                    if (jsonObject.has("endAssets") && !jsonObject.isNull("endAssets")) {
                        final JSONArray array = jsonObject.getJSONArray("endAssets");
                        // "endAssets" is read as an array of arrays matched to cards by index, so
                        // endAssets[1] becomes the second card's assets; if it holds fewer inner
                        // arrays than there are cards, getJSONArray throws and the remaining cards
                        // keep null assets.
                        for (int i = 0; i < endCards.size(); i++) {
                            final EndCard endCard = endCards.get(i);
                            final JSONArray assets = array.getJSONArray(i);
                            final List<String> assetsUrls = JsonUtils.toStringList(assets);
                            endCard.endAssets = assetsUrls;
                        }
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
            return endCards;
        }
    }

}
