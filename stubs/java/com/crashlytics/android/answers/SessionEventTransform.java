/* Stand-in for the Answers event transform (com.crashlytics.android.answers.SessionEventTransform): one event as one line of JSON. */
package com.crashlytics.android.answers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class SessionEventTransform {
    byte[] toBytes(SessionEvent event) throws IOException {
        try {
            SessionEventMetadata m = event.metadata;
            JSONObject json = new JSONObject()
                    .put("appBundleId", m.appBundleId).put("executionId", m.executionId)
                    .put("installationId", m.installationId).put("androidId", m.androidId)
                    .put("advertisingId", m.advertisingId).put("limitAdTrackingEnabled", m.limitAdTrackingEnabled)
                    .put("betaDeviceToken", m.betaDeviceToken).put("buildId", m.buildId)
                    .put("osVersion", m.osVersion).put("deviceModel", m.deviceModel)
                    .put("appVersionCode", m.appVersionCode).put("appVersionName", m.appVersionName)
                    .put("timestamp", event.timestamp).put("type", event.type.name())
                    .put("activity", event.activity);
            return (json + "\n").getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
