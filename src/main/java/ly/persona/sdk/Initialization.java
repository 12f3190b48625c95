package ly.persona.sdk;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The /init reply: the session token, the test flag and the app's placements.
 */
final class Initialization extends BaseResponse {

    public String token;
    public boolean isTest;
    public List<Placement> placements;

    static class Placement {
        public String id;
        public String type;
    }

    /**
     * The app and device values SdkConfig loaded before /init.
     */
    static String buildInitBody() {
        final JSONObject jsonObject = new JSONObject();
        try {
            final SdkConfig config = PersonaSdk.config;
            jsonObject.put("appId", config.getAppId());
            jsonObject.put("userId", config.getUserId());
            jsonObject.put("googleAdId", config.getAdvertisingId());
            jsonObject.put("package", config.getPackageName());
            jsonObject.put("appVersion", config.getVersionName());
            // Sent as a string, for example "28".
            jsonObject.put("osSdk", Build.VERSION.SDK_INT + "");
            jsonObject.put("sWidth", config.getScreenWidth());
            jsonObject.put("sHeight", config.getScreenHeight());
        } catch (Throwable e) {
            // A failed put still sends the fields added before it.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Null for an empty body or malformed JSON; a reply without a token gives an empty token.
     */
    static Initialization parse(HttpClient.RestResponse response) {
        Initialization result = null;
        // A null response or empty body gives null.
        if (response != null && !TextUtils.isEmpty(response.getBody())) {
            try {
                JSONObject json = new JSONObject(response.getBody());
                result = new Initialization();
                result.code = response.getCode();
                result.parseFields(json);
                // optString gives an empty string when the key is missing.
                result.token = json.optString("token");
                result.isTest = json.optBoolean("isTest");
                // Never null on success; an absent array leaves the list empty.
                result.placements = new ArrayList<Placement>();
                JSONArray array = json.optJSONArray("placements");
                for (int i = 0; array != null && i < array.length(); i++) {
                    // An entry that is not an object throws, and the whole parse gives null.
                    JSONObject item = array.getJSONObject(i);
                    Placement placement = new Placement();
                    // A missing id or type becomes an empty string.
                    placement.id = item.optString("id");
                    placement.type = item.optString("type");
                    result.placements.add(placement);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }
}
