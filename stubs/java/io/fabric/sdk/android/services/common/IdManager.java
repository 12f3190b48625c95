/* Stand-in for Fabric's id manager (io.fabric.sdk.android.services.common.IdManager): the device and install identifiers this device gives; no advertising id service here. */
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class IdManager {
    public enum DeviceIdentifierType {ANDROID_ID, ANDROID_ADVERTISING_ID, FONT_TOKEN}

    private final Context context;

    public IdManager(Context context) {
        this.context = context;
    }

    public Map<DeviceIdentifierType, String> getDeviceIdentifiers() {
        Map<DeviceIdentifierType, String> ids = new EnumMap<>(DeviceIdentifierType.class);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) ids.put(DeviceIdentifierType.ANDROID_ID, androidId);
        return ids;
    }

    public String getAppIdentifier() {
        return context.getPackageName();
    }

    /** A random id made on the first call and kept for the install. */
    public synchronized String getAppInstallIdentifier() {
        SharedPreferences prefs = context.getSharedPreferences("installation", Context.MODE_PRIVATE);
        String id = prefs.getString("installation_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installation_id", id).commit();
        }
        return id;
    }

    public Boolean isLimitAdTrackingEnabled() {
        return null;
    }

    public String getOsVersionString() {
        return Build.VERSION.RELEASE;
    }

    public String getModelName() {
        return Build.MANUFACTURER + "/" + Build.MODEL;
    }
}
