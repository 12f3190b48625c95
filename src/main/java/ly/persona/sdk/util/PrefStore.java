/*
 * Wraps one named, app-private SharedPreferences file for reading and writing strings.
 */
package ly.persona.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefStore {
    private Context context;
    private SharedPreferences prefs;

    public PrefStore(Context context, String filename) {
        this.context = context;
        prefs = this.context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting failure.
        editor.apply();
    }
}
