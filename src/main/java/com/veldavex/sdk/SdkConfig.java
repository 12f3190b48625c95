package com.veldavex.sdk;

public class SdkConfig {
    /**
     * When set, the offer urls ask the server not to stop proxied traffic (proxystop=0).
     */
    public static boolean useProxy = false;
}
