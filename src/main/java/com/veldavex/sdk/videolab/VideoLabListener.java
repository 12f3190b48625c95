package com.veldavex.sdk.videolab;

public interface VideoLabListener {

    /**
     * Three states, passed to onVisibilityChanged.
     */
    public enum VisibilityState {
        visible,
        unvisible,
        demi
    }

    public void onVisibilityChanged(VisibilityState state);
    /**
     * Six callbacks of the UI plus the storage the session keeps its dates in.
     */
    public void onLayoutChanged(ResponseCallback header, ResponseCallback body, ResponseCallback banner, ResponseCallback banner_left, ResponseCallback banner_right, ResponseCallback closer, PreferenceStore appearance);
    public void onLoaded();
    public void onPlay();
    public void onPause();
    public void onComplete();
    public void setStatusListener(VideoLabStatusListener stat);

}
