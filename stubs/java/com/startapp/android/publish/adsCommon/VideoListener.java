/* Stand-in for StartApp's VideoListener (see StartAppSDK). */
package com.startapp.android.publish.adsCommon;

public interface VideoListener {

    void onVideoCompleted();
}
