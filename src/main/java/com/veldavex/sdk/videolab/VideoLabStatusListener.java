package com.veldavex.sdk.videolab;

public interface VideoLabStatusListener {

    public void onConversion();
    public void onProgress(int value);
    /**
     * An error carries both a numeric code and a text.
     */
    public void onErrorCode(int code, String msg);
    public void onMessage(String msg);
    public void onFulfilled(int progress);
    public void onResessionFailed();

}
