/* Stand-in for Fabric's common utilities (i): only the build id lookup, read from the manifest's meta-data. */
package b.a.a.a.a.b;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class i {
    public static String m(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("com.crashlytics.android.build_id");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
