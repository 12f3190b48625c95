/* Stand-in for Fabric's preference store type (io.fabric.sdk.android.services.persistence.PreferenceStore). */
package io.fabric.sdk.android.services.persistence;

import android.content.SharedPreferences;

public interface PreferenceStore {
    SharedPreferences get();

    SharedPreferences.Editor edit();

    boolean save(SharedPreferences.Editor editor);
}
