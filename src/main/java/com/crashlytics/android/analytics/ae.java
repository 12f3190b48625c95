package com.crashlytics.android.analytics;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

class ae {
    private final Context context;
    private final b.a.a.a.a.b.p idManager;
    private final String versionCode;
    private final String versionName;

    public ae(Context context, b.a.a.a.a.b.p idManager, String versionCode, String versionName) {
        this.context = context;
        this.idManager = idManager;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    /**
     * Builds a fresh metadata record each call.
     */
    public ac a() {
        Map<b.a.a.a.a.b.p.a_2, String> deviceIdentifiers = this.idManager.h();
        String appBundleId = this.idManager.c();
        String installationId = this.idManager.b();
        String androidId = deviceIdentifiers.get(b.a.a.a.a.b.p.a_2.ANDROID_ID);
        String advertisingId = deviceIdentifiers.get(b.a.a.a.a.b.p.a_2.ANDROID_ADVERTISING_ID);
        Boolean limitAdTrackingEnabled = this.idManager.j();
        // Any identifier missing from the map comes back null and is passed on as null.
        String betaDeviceToken = deviceIdentifiers.get(b.a.a.a.a.b.p.a_2.FONT_TOKEN);
        String buildId = b.a.a.a.a.b.i.m(this.context);
        String osVersion = this.idManager.d();
        String deviceModel = this.idManager.g();
        // A new random id on every call, so two records from the same run never share an execution
        // id.
        String executionId = UUID.randomUUID().toString();
        return new ac(appBundleId, executionId, installationId, androidId, advertisingId, limitAdTrackingEnabled, betaDeviceToken, buildId, osVersion, deviceModel, this.versionCode, this.versionName);
    }
}
