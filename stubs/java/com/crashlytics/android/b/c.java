/* Stand-in for the Beta kit (c): its update service can't be had, so its start does nothing more. */
package com.crashlytics.android.b;

import io.fabric.sdk.android.Kit;

public class c extends Kit<Void> {
    @Override
    protected Void doInBackground() {
        return null;
    }
}
