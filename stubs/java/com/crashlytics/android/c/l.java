/* Stand-in for the crash reporting core kit (l): its service can't be had, so its start does nothing more. */
package com.crashlytics.android.c;

import io.fabric.sdk.android.Kit;

public class l extends Kit<Void> {
    @Override
    protected Void doInBackground() {
        return null;
    }
}
