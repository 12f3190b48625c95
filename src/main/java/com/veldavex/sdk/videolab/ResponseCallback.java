package com.veldavex.sdk.videolab;

/**
 * Receives the body of an answer, an error text or a value from the session.
 */
public interface ResponseCallback {
    /**
     * The same type serves every callback passed to VideoLabListener.create.
     */
    void onResult(String string);
}
