package com.veldavex.sdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "VeldaVexSdk";

    public static void log(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.w(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(Throwable throwable) {
        // The throwable must not be null; only its message goes through String.valueOf.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
