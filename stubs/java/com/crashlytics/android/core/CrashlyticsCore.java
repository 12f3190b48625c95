/* Stand-in for the crash reporting core kit (com.crashlytics.android.core.CrashlyticsCore): its service can't be had, so its start does nothing more. */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit<Void> {
    @Override
    protected Void doInBackground() {
        return null;
    }
}
