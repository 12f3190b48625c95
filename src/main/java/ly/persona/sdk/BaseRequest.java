/*
 * Holds the common inputs of an ad request and turns them into query parameters. Only values that
 * are set are added. CreativeRequest extends buildParams by calling it first and then adding its
 * own key.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import java.util.List;

import ly.persona.sdk.util.CollectionUtils;
import ly.persona.sdk.d.QueryParams;

class BaseRequest {

  public Integer numOfCampaigns;
  public String placementId;
  public List<String> cachedCampaignIds;
  public String connectionType;

  BaseRequest(String connectionType, String placementId, Integer numOfCampaigns, List<String> cachedCampaignIds) {
    this.connectionType = connectionType;
    this.placementId = placementId;
    this.numOfCampaigns = numOfCampaigns;
    this.cachedCampaignIds = cachedCampaignIds;
  }

  QueryParams<String, Object> buildParams() {
    QueryParams<String, Object> urlParams = new QueryParams<>();

    if (!TextUtils.isEmpty(connectionType)) {
      urlParams.put("connectionType", connectionType);
    }

    if (!TextUtils.isEmpty(placementId)) {
      urlParams.put("placementId", placementId);
    }

    if (numOfCampaigns != null) {
      // The count is sent as text, and a null count leaves the parameter out rather than sending
      // 0.
      urlParams.put("numOfCampaigns", numOfCampaigns.toString());
    }

    if (CollectionUtils.isNotEmpty(cachedCampaignIds)) {
      for (String cachedCampaignId : cachedCampaignIds) {
        if (!TextUtils.isEmpty(cachedCampaignId)) {
          // Null or empty ids are skipped, and each remaining id gets its own put call under the
          // one key cachedCampaignIds.
          urlParams.put("cachedCampaignIds", cachedCampaignId);
        }
      }
    }

    return urlParams;
  }

}
