/* Stand-in for the Beta kit (com.crashlytics.android.beta.Beta): its update service can't be had, so its start does nothing more. */
package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

public class Beta extends Kit<Void> {
    @Override
    protected Void doInBackground() {
        return null;
    }
}
