package com.veldavex.sdk;

/**
 * Credentials of one monetization tool, read where the API urls are built and filled by {@link VeldavexSdk}.
 */
public abstract class ToolSettings {
    private String appId;
    private String secretKey;
    private String userId;

    public void init(String appId, String secretKey, String userId) {
        this.appId = appId;
        this.secretKey = secretKey;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getUserId() {
        return userId;
    }
}
