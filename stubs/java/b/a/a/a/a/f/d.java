/* Stand-in for Fabric's preference store (d): the app's shared preferences file of the given name. */
package b.a.a.a.a.f;

import android.content.Context;
import android.content.SharedPreferences;

public class d implements c {
    private final SharedPreferences prefs;

    public d(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences a() {
        return prefs;
    }

    public SharedPreferences.Editor b() {
        return prefs.edit();
    }

    public boolean a(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
