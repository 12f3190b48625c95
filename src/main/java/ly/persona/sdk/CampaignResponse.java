/*
 * Parses a campaign list reply into CampaignEntry objects, each holding app info, a privacy policy
 * and at most one image and one video creative. It also builds the request that asks for
 * campaigns. parse reads the shared status fields, then turns each element of the "result" array
 * into an entry. isValid rejects entries that lack an ad id or an impression id. Parsing never
 * sets localPath on creatives, so resolveMediaType only gives a result once those paths have been
 * set.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ly.persona.sdk.util.JsonUtils;
import ly.persona.sdk.d.QueryParams;

import org.json.JSONArray;
import org.json.JSONObject;

final class CampaignResponse extends BaseResponse {

  /**
   * Entries are added whether or not they pass isValid, so callers filter them.
   */
  public final List<CampaignEntry> entries = new ArrayList<>();

  static final class PrivacyPolicy {
    String url;
    String imageUrl;
    String imagePath;

    private static PrivacyPolicy fromJson(JSONObject json) {
      PrivacyPolicy privacyPolicy = null;
      if (json != null) {
        try {
          privacyPolicy = new PrivacyPolicy();
          privacyPolicy.url = json.optString("url");
          // The image URL is read from the JSON key "image". imagePath is not filled here.
          privacyPolicy.imageUrl = json.optString("image");
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
      return privacyPolicy;
    }
  }

  static final class CampaignEntry {

    String impressionId;
    String trackingUrl;
    String cta;
    String label;
    String mediaType;
    Creative imageAsset;
    Creative videoAsset;

    AppInfo info;
    PrivacyPolicy privacyPolicy;

    boolean ready;

    private static CampaignEntry fromJson(JSONObject json) {
      CampaignEntry campaignEntry = null;
      if (json != null) {
        // If something fails partway, such as an assets element that is not an object, the error
        // is caught and the partly filled entry is still returned rather than null.
        try {
          campaignEntry = new CampaignEntry();
          campaignEntry.impressionId = json.optString("impressionId");
          campaignEntry.trackingUrl = json.optString("trackingUrl");
          campaignEntry.cta = json.optString("cta");

          JSONObject jsonObject = json.optJSONObject("info");
          campaignEntry.info = AppInfo.fromJson(jsonObject);
          campaignEntry.privacyPolicy = PrivacyPolicy.fromJson(json.optJSONObject("privacyPolicy"));

          JSONArray assetsArr = json.optJSONArray("assets");
          if (assetsArr != null && assetsArr.length() != 0) {
            for (int i = 0; i < assetsArr.length(); i++) {
              JSONObject assetJson = assetsArr.getJSONObject(i);

              // getJSONObject throws instead of returning null, so asset is never null here, and
              // its type is "" when missing.
              Creative asset = Creative.fromJson(assetJson);

              // A later asset of the same type overwrites an earlier one, so only the last image
              // and the last video are kept. Assets of any other type are dropped.
              if (asset.type.equalsIgnoreCase("image")) {
                campaignEntry.imageAsset = asset;
              } else if (asset.type.equalsIgnoreCase("video")) {
                campaignEntry.videoAsset = asset;
              }
            }
          }
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
      return campaignEntry;
    }

    String getAdId() {
      // Throws NullPointerException when info is null, and isValid checks for that.
      return info.adId;
    }

    /**
     * Sets "all" when both local paths exist, and "video" or "image" when only that one exists.
     * With neither path, mediaType keeps its previous value.
     */
    void resolveMediaType() {
      final String imagePath = getImagePath();
      final String videoPath = getVideoPath();

      if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(videoPath)) {
        mediaType = "all";
      } else if (TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(videoPath)) {
        mediaType = "video";
      } else if (!TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(videoPath)) {
        mediaType = "image";
      }
    }

    public String getImagePath() {
      String path = null;

      if (imageAsset != null) {
        path = imageAsset.localPath;
      }

      return path;
    }

    public String getVideoPath() {
      String path = null;

      if (videoAsset != null) {
        path = videoAsset.localPath;
      }

      return path;
    }

  }

  static final class AppInfo {
    String adId;
    String appName;
    String landingPage;
    String appId;

    float rating;
    long reviews;
    String appDeveloper;
    String appDescription;
    String appIcon;
    String appTitle;

    List<String> categories;

    private static AppInfo fromJson(JSONObject json) {
      AppInfo result = null;
      if (json != null) {
        try {
          result = new AppInfo();
          result.adId = json.optString("adId");
          result.appName = json.optString("appName");
          result.appId = json.optString("appId");
          result.landingPage = json.optString("landingPage");
          // A missing or non-numeric rating counts as 0.
          result.rating = BigDecimal.valueOf(json.optDouble("rating", 0)).floatValue();
          result.reviews = json.optLong("reviews");
          result.appDeveloper = json.optString("appDeveloper");
          result.appDescription = json.optString("appDescription");
          result.appIcon = json.optString("appIcon");

          JSONArray arr = json.optJSONArray("categories");
          // arr is null when "categories" is missing, and JsonUtils.toStringList receives it as
          // is.
          result.categories = JsonUtils.toStringList(arr);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
      return result;
    }
  }

  static class Creative {

    String id;
    String type;
    String url;
    String localPath;
    int width;
    int height;

    private static Creative fromJson(JSONObject json) {
      Creative result = null;
      if (json != null) {
        try {
          result = new Creative();
          result.id = json.optString("id");
          result.url = json.optString("url");
          result.width = json.optInt("width");
          result.height = json.optInt("height");
          // A missing type becomes "", which CampaignEntry matches to neither image nor video, so
          // the asset is ignored.
          result.type = json.optString("type");
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
      return result;
    }
  }

  /**
   * Returns null for an absent or empty body and for malformed JSON; a reply without a "result"
   * array keeps its status fields and has no entries.
   */
  static CampaignResponse parse(final HttpClient.RestResponse buffer) {
    CampaignResponse response = null;
    if (buffer != null && !TextUtils.isEmpty(buffer.getBody())) {
      try {
        response = new CampaignResponse();
        response.code = buffer.getCode();

        final JSONObject jsonObject = new JSONObject(buffer.getBody());
        response.parseFields(jsonObject);

        JSONArray resultArr = jsonObject.optJSONArray("result");
        for (int i = 0; resultArr != null && i < resultArr.length(); i++) {
          // An element that is not an object makes this cast throw, and the catch then discards
          // the whole response as null, not just that entry.
          final JSONObject element = (JSONObject) resultArr.get(i);
          final CampaignEntry entry = CampaignEntry.fromJson(element);
          if (entry != null) {
            response.entries.add(entry);
          }
        }
      } catch (Throwable e) {
        e.printStackTrace();
        response = null;
      }
    }
    return response;
  }

  static boolean isInvalid(CampaignEntry entry) {
    return !isValid(entry);
  }

  static boolean isValid(CampaignEntry entry) {
    // Both ids must be non-empty. For example, an entry whose info.adId is "" fails, and so does
    // one with null info.
    return entry != null && entry.info != null &&
      !TextUtils.isEmpty(entry.info.adId) && !TextUtils.isEmpty(entry.impressionId);
  }

  static class CreativeRequest extends BaseRequest {
    String creativeType;

    CreativeRequest(String connectionType, String placementId, Integer numOfCampaigns, String creativeType, List<String> cachedCampaignIds) {
      super(connectionType, placementId, numOfCampaigns, cachedCampaignIds);
      this.creativeType = creativeType;
    }

    @Override
    QueryParams<String, Object> buildParams() {
      QueryParams<String, Object> urlParams = super.buildParams();

      // Only "image" or "video" (any letter case) is sent, always in lower case. For example,
      // "VIDEO" is sent as "video", and "audio" is left out.
      if (!TextUtils.isEmpty(creativeType)) {
        if (creativeType.equalsIgnoreCase("image")) {
          urlParams.put("creativeType", "image");
        } else if (creativeType.equalsIgnoreCase("video")) {
          urlParams.put("creativeType", "video");
        }
      }
      return urlParams;
    }
  }

}
