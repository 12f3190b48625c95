/* Stand-in for Fabric's kit (io.fabric.sdk.android.Kit): a part that Fabric.with(...) starts with the application context. */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit<Result> {
    Context context;

    public Context getContext() {
        return context;
    }

    protected abstract Result doInBackground();
}
