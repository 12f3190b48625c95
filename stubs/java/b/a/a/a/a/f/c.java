/* Stand-in for Fabric's preference store (c). */
package b.a.a.a.a.f;

import android.content.SharedPreferences;

public interface c {
    SharedPreferences a();

    SharedPreferences.Editor b();

    boolean a(SharedPreferences.Editor editor);
}
