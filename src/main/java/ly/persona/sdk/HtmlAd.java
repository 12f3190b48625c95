/*
 * Parses an HTML ad response into its markup tag and impression id, and builds the query
 * parameters for placement and campaign requests. TrackingInfo parses a campaign id and tracking
 * URL from a JSON string and checks that both are present.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import ly.persona.sdk.d.QueryParams;

import org.json.JSONObject;

class HtmlAd extends BaseResponse {

    public String htmlTag;
    public String impressionId;


    /**
     * HTML ad response parsing
     */
    static HtmlAd fromResponse(HttpClient.RestResponse response) {
        HtmlAd entry = null;

        // A null response, an empty body or malformed JSON all give null; missing keys become "".
        if (response != null && !TextUtils.isEmpty(response.getBody())) {
            try {
                JSONObject json = new JSONObject(response.getBody());
                entry = new HtmlAd();
                entry.code = response.getCode();
                entry.htmlTag = json.optString("htmlTag");
                entry.impressionId = json.optString("impressionId");
                // The shared BaseResponse fields are read after the ad-specific ones.
                entry.parseFields(json);
            } catch (Throwable e) {
                e.printStackTrace();
                entry = null;
            }
        }

        return entry;
    }

    static QueryParams<String, Object> placementParams(String placementId) {
        final QueryParams<String, Object> params = new QueryParams<String, Object>();
        params.put("placementId", placementId);
        return params;
    }


    /**
     * Campaign tracking info
     */
    static class TrackingInfo {
        public String trackingUrl;
        public String campaignId;


        public static TrackingInfo parse(String json) {
            TrackingInfo entry = null;

            // An empty string gives null without parsing.
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    entry = new TrackingInfo();
                    entry.campaignId = jsonObject.optString("campaignId");
                    entry.trackingUrl = jsonObject.optString("trackingUrl");
                } catch (Throwable e) {
                    e.printStackTrace();
                    entry = null;
                }
            }

            return entry;
        }

        public static QueryParams<String, Object> campaignParams(String campaignId) {
            final QueryParams<String, Object> params = new QueryParams<String, Object>();
            params.put("campaignId", campaignId);
            return params;
        }

        public static boolean isValid(TrackingInfo info) {
            // Both fields must be non-empty; since optString turns missing keys into "", a JSON
            // object lacking either key is rejected here.
            return info != null && !TextUtils.isEmpty(info.campaignId)
                    && !TextUtils.isEmpty(info.trackingUrl);
        }
    }

}
