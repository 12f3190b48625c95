/*
 * Builds JSON error reports that join device and SDK details from PersonaSdk.config with either a
 * thrown exception or a failed backend response and its request. Both builders catch their own
 * errors and return whatever they added before the failure.
 */
package ly.persona.sdk;

import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

class ErrorReporter {

    static String buildErrorJson(final Throwable throwable, final String description) {
        final JSONObject jsonObject = new JSONObject();
        try {
            // Device info goes in first, so if the config can't be read the remaining fields are
            // skipped and an empty object is returned.
            addDeviceInfo(jsonObject);

            if (throwable != null) {
                jsonObject.put("exception", throwable.toString());
            }

            if (throwable != null) {
                jsonObject.put("log", Log.getStackTraceString(throwable));
            }

            jsonObject.put("description", description);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    static String buildBackendErrorJson(final BaseResponse response, final HttpRequest context) {
        final JSONObject jsonObject = new JSONObject();
        try {
            addDeviceInfo(jsonObject);

            if (response != null) {
                // The response's toString text and the request's toString text (with Authorization
                // masked) are stored under the same keys that the other builder uses for the
                // exception and the stack trace.
                jsonObject.put("exception", response.toString());
            }

            if (context != null) {
                jsonObject.put("log", context.toString());
            }

            jsonObject.put("description", "Error on backend side");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private static void addDeviceInfo(final JSONObject jsonObject) throws Throwable {
        final SdkConfig config = PersonaSdk.config;

        jsonObject.put("appId", config.getAppId());
        jsonObject.put("userId", config.getUserId());

        jsonObject.put("googleAdId", config.getAdvertisingId());
        jsonObject.put("package", config.getPackageName());

        jsonObject.put("osVersion", android.os.Build.VERSION.RELEASE);
        // The SDK level is put as a string, while the screen sizes are put as the config returns
        // them.
        jsonObject.put("osSdk", Build.VERSION.SDK_INT + "");
        jsonObject.put("sdkVersion", "1.0.632");

        jsonObject.put("model", android.os.Build.MODEL);
        jsonObject.put("manufacturer", Build.MANUFACTURER);

        jsonObject.put("sWidth", config.getScreenWidth());
        jsonObject.put("sHeight", config.getScreenHeight());
    }
}
