/*
 * Parses a popup offer reply: tracking URL, impression id, the shared status fields, and an
 * "offer" object whose every key and value becomes a KeyValuePair. Each PopupOffer gets a random
 * UUID as its offer id when it is constructed. isValid accepts a reply only if it has an offer
 * with at least one pair.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import ly.persona.sdk.util.CollectionUtils;

import org.json.JSONObject;

class PopupResponse extends BaseResponse {

  public String trackingUrl;
  public String impressionId;

  public PopupOffer offer;

  public static class PopupOffer {

    private String offerId;
    private String html;
    String url;
    public List<KeyValuePair> params = new ArrayList<>();

    public PopupOffer() {
      // Called for its side effect of assigning a fresh random UUID, so every offer has an id from
      // creation on.
      getOfferId();
    }

    public String getOfferId() {
      if (TextUtils.isEmpty(offerId)) {
        offerId = UUID.randomUUID().toString();
      }

      return offerId;
    }

    public String getHtml() {
      return html;
    }

    public void setHtml(String html) {
      this.html = html;
    }

    public String getUrl() {
      return url;
    }

    public static PopupOffer fromJson(final JSONObject jsonObject) throws Throwable {
      PopupOffer result = null;
      if (jsonObject != null) {
        result = new PopupOffer();
        for (final Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
          String key = iter.next();
          // Values that are not strings, such as numbers, are stored in text form.
          String value = jsonObject.getString(key);
          // Pairs whose key is empty are skipped.
          if (!TextUtils.isEmpty(key)) {
            result.params.add(new KeyValuePair(key, value));
          }
        }
      }
      return result;
    }
  }

  static class KeyValuePair {
    public String key;
    public String value;

    public KeyValuePair(String key, String value) {
      this.key = key;
      this.value = value;
    }
  }

  static PopupResponse parse(final HttpClient.RestResponse buffer) {
    PopupResponse response = null;
    if (buffer != null && !TextUtils.isEmpty(buffer.getBody())) {
      try {
        final JSONObject jsonObject = new JSONObject(buffer.getBody());

        response = new PopupResponse();
        response.code = buffer.getCode();
        response.trackingUrl = jsonObject.optString("trackingUrl");
        response.impressionId = jsonObject.optString("impressionId");
        response.parseFields(jsonObject);

        // Without "offer", offer stays null and isValid fails. An "offer" that isn't an object
        // makes getJSONObject throw, and the whole response becomes null.
        if (jsonObject.has("offer")) {
          final JSONObject jObj = jsonObject.getJSONObject("offer");
          response.offer = PopupOffer.fromJson(jObj);
        }
      } catch (Throwable e) {
        e.printStackTrace();
        response = null;
      }
    }
    return response;
  }

  public static boolean isValid(PopupResponse response) {
    // A reply whose offer was {} gives an empty params list and fails. An offer with {"title":"x"}
    // passes.
    return response != null && response.offer != null && CollectionUtils.isNotEmpty(response.offer.params);
  }
}
