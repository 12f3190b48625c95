package com.veldavex.sdk.videolab;

public interface VideoLabStatusListener {

    public void onComplete();
    public void onProgress(int value);
    public void onErrorCode(int code, String msg);
    public void onMessage(String msg);
    public void onTimeRemaining(int value);
    public void onReady();

}
