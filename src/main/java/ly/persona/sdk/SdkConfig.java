/*
 * Gathers the device, app and user details used to build requests and the offer wall URL. load
 * fills in screen size, package name, advertising id and version data in that order. Each step
 * catches its own failure, leaving that field at its default while the rest still load. The given
 * callback then runs. The user id is resolved lazily from storage and created as a random UUID on
 * first use.
 */
package ly.persona.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

import ly.persona.sdk.util.DeviceUtils;

public final class SdkConfig {


    private String appId;

    private String extraValue;
    private Integer extraCount;
    private String extraTag;

    private String userId;

    private int screenWidth;
    private int screenHeight;

    private final String dateFormat = "yyyy/MM/dd";

    SdkConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public Integer getExtraCount() {
        return extraCount;
    }

    public String getUserId() {
        // Kept in the field once set. A stored empty value counts as absent and is replaced by a
        // new UUID saved under "userId". If saving fails, the new UUID is still returned. If
        // reading fails, null is returned and the next call tries again.
        if (userId == null) {
            try {
                userId = SdkManager.getInstance().getStorage().getString("userId", null);
                if (TextUtils.isEmpty(userId)) {
                    userId = UUID.randomUUID().toString();
                    SdkManager.getInstance().getStorage().putString("userId", userId);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return userId;
    }

    public SdkConfig setUserId(String userId) {
        // Null or empty ids are ignored, so a caller cannot clear the current id.
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
        }
        return this;
    }

    String getPackageName() {
        return packageName;
    }

    private void loadPackageName(Context context) {
        try {
            packageName = context.getPackageName();
        } catch (Throwable e) {
            PersonaLogger.error(e);
        }
    }

    private String packageName;

    private String advertisingId = "";

    String getAdvertisingId()  {
        return advertisingId;
    }

    private SdkConfig loadAdvertisingId(Context context) {
        try {

            // getAdvertisingIdInfo blocks and throws when called on the main thread; load runs on
            // PersonaSdk's init worker. On failure the field keeps its default.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            advertisingId = info.getId();

            // The advertising id is logged at warning level on every load.
            Log.w("TEST_MODE_ID", "Add TEST_MODE_ID: " + advertisingId + " to admin panel in order to use TEST_MODE");
        } catch (Throwable e) {
            PersonaLogger.error("retrieveAdvertising", e);
        }
        return this;
    }

    String getExtraTag() {
        return extraTag;
    }

    int getScreenWidth() {
        return screenWidth;
    }

    int getScreenHeight() {
        return screenHeight;
    }

    private void loadScreenSize(Context context) {
        try {
            int[] size = DeviceUtils.getScreenSize(context);
            this.screenWidth = size[0];
            this.screenHeight = size[1];
        } catch (Throwable e) {
            PersonaLogger.error(e);
        }
    }

    private String versionName = "";
    private int versionCode = 0;

    private void loadVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Throwable e) {
            PersonaLogger.error("No package info: ", e);
        }
    }

    private void loadVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Throwable e) {
            PersonaLogger.error("No package info: ", e);
        }
    }
    String getVersionName() {
        return versionName;
    }


    /**
     * Each loader catches its own failures, so the outer catch guards only the calls. The finally
     * block runs r in every case, and PersonaSdk relies on that to continue init.
     */
    void load(Context context, Runnable r) {
        try {
            // LOAD CONFIG OBJECTS

            loadScreenSize(context);
            loadPackageName(context);
            loadAdvertisingId(context);
            loadVersionName(context);
            loadVersionCode(context);


        } catch (Throwable e) {
            PersonaLogger.error("builder setup: ", e);
        } finally {
            r.run();
        }
    }

    public SdkConfig() {
    }


}
