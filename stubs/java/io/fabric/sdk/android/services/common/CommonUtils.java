/* Stand-in for Fabric's common utilities (io.fabric.sdk.android.services.common.CommonUtils): only the build id lookup, read from the manifest's meta-data. */
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CommonUtils {
    public static String resolveBuildId(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("com.crashlytics.android.build_id");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
