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

    /**
     * Receives one of the three VisibilityState values.
     */
    public void onVisibilityChanged(VisibilityState state);
    /**
     * Six callbacks of the UI plus the storage the session keeps its dates in.
     */
    public void create(ResponseCallback urlCallback, ResponseCallback urlChangedCallback, ResponseCallback error, ResponseCallback connProblem, ResponseCallback connBack, ResponseCallback conversion, PreferenceStore storage);
    /**
     * UI events: start tap, close, the sorry page and a broken URL.
     */
    public void onStartClicked();
    public void onClose();
    public void onSorryPage();
    public void onUrlBroken();
    /**
     * Set apart from create; it receives conversion, progress and error events.
     */
    public void setStatusListener(VideoLabStatusListener listener);

}
