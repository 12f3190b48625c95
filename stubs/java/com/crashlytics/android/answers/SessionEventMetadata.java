/* Stand-in for the Answers session metadata (com.crashlytics.android.answers.SessionEventMetadata): the app, install and device a run's events come from. */
package com.crashlytics.android.answers;

final class SessionEventMetadata {
    final String appBundleId, executionId, installationId, androidId, advertisingId;
    final Boolean limitAdTrackingEnabled;
    final String betaDeviceToken, buildId, osVersion, deviceModel, appVersionCode, appVersionName;

    SessionEventMetadata(String appBundleId, String executionId, String installationId, String androidId, String advertisingId, Boolean limitAdTrackingEnabled, String betaDeviceToken, String buildId, String osVersion, String deviceModel, String appVersionCode, String appVersionName) {
        this.appBundleId = appBundleId;
        this.executionId = executionId;
        this.installationId = installationId;
        this.androidId = androidId;
        this.advertisingId = advertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        this.betaDeviceToken = betaDeviceToken;
        this.buildId = buildId;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
    }
}
