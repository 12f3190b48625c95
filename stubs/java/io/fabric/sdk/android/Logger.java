/* Stand-in for Fabric's logger (io.fabric.sdk.android.Logger): errors go to the Android log. */
package io.fabric.sdk.android;

import android.util.Log;

public class Logger {
    public void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
