/* Stand-in for Fabric's preference store (io.fabric.sdk.android.services.persistence.PreferenceStoreImpl): the app's shared preferences file of the given name. */
package io.fabric.sdk.android.services.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStoreImpl implements PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStoreImpl(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences get() {
        return prefs;
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public boolean save(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
