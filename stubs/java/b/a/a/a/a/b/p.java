/* Stand-in for Fabric's id manager (p): the device and install identifiers this device gives; no advertising id service here. */
package b.a.a.a.a.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class p {
    public enum a_2 {ANDROID_ID, ANDROID_ADVERTISING_ID, FONT_TOKEN}

    private final Context context;

    public p(Context context) {
        this.context = context;
    }

    public Map<a_2, String> h() {
        Map<a_2, String> ids = new EnumMap<>(a_2.class);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) ids.put(a_2.ANDROID_ID, androidId);
        return ids;
    }

    public String c() {
        return context.getPackageName();
    }

    /** A random id made on the first call and kept for the install. */
    public synchronized String b() {
        SharedPreferences prefs = context.getSharedPreferences("installation", Context.MODE_PRIVATE);
        String id = prefs.getString("installation_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installation_id", id).commit();
        }
        return id;
    }

    public Boolean j() {
        return null;
    }

    public String d() {
        return Build.VERSION.RELEASE;
    }

    public String g() {
        return Build.MANUFACTURER + "/" + Build.MODEL;
    }
}
