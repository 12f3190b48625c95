/*
 * Static helpers for the SDK's UI code: opening links, putting the user id into URLs, configuring
 * the shared ImageLoader, and version-dependent color and permission calls.
 * requestAdvertisingIdWithCallback reuses the id cached in AdvertisingIdTask, or starts a new task
 * when none is cached, so calls made before the first fetch finishes each start their own task.
 * checkAdsSdkPresent probes for the advertising-id class by name and shows a dialog when it is
 * absent.
 */
package com.veldavex.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("WeakerAccess")
public class SdkUtils {
    private static final AtomicInteger requestCodeCounter = new AtomicInteger(1);


    public static void openInBrowser(Context context, Uri url) {
        // A null url is only logged; when no app can open the link, a short toast is shown instead
        // of a crash.
        if (url != null) {
            try {
                Intent in = new Intent(Intent.ACTION_VIEW, url);
                context.startActivity(in);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context,"No application can handle this request. Please install a web browser", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        else
            Logger.log("openInWebBrowser() url null");
    }

    public static String injectUserId(String url, String userId) {
        if (url != null && userId != null) {
            // Replaces every occurrence of the literal "[USER_ID]", e.g. "x?u=[USER_ID]" with "42"
            // gives "x?u=42"; either argument being null returns null.
            return url.replace("[USER_ID]", userId);
        }
        return null;
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Keeps one size per image in memory, loads in FIFO order, names disk files by hash code,
        // and caps memory at 2 MiB and disk at 10 MiB or 100 files.
        builder.denyCacheImageMultipleSizesInMemory();
        builder.tasksProcessingOrder(QueueProcessingType.FIFO);
        builder.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        builder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        builder.diskCacheSize(10 * 1024 * 1024);
        builder.diskCacheFileCount(100);
        ImageLoader.getInstance().init(builder.build());
    }

    @SuppressWarnings("deprecation")
    public static int getColorCompat(Context context, int colorRes) {
        // From API 23 Context.getColor is used; older versions fall back to the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorRes);
        } else {
            return context.getResources().getColor(colorRes);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so the check returns true without
        // asking the system.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // Below API 23 nothing is requested, so no permission-result callback reaches the
        // activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }

    }

    public static void requestAdvertisingId(Context context) {
        requestAdvertisingIdWithCallback(context, (AdvertisingIdTask.AaidCallback) null);
    }

    public static void requestAdvertisingIdWithCallback(Context context, AdvertisingIdTask.AaidCallback callback) {
        // A cached non-empty id is answered at once on the calling thread; otherwise the callback
        // fires later from the task's onPostExecute.
        if (TextUtils.isEmpty(AdvertisingIdTask.advertisingId)) {
            AdvertisingIdTask task = new AdvertisingIdTask(context, callback);
            task.execute(new Void[0]);
        } else if (callback != null) {
            callback.onAdvertisingIdReceived(AdvertisingIdTask.advertisingId);
        }

    }

    /**
     * Checks that the Google Mobile Ads library is available. Shows an AlertDialog if not.
     */
    public static boolean checkAdsSdkPresent(Context context) {
        try {
            // Loading the class by name avoids a hard link to Play Services, so its absence shows
            // up as ClassNotFoundException, which leads to the dialog and a false result.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (ClassNotFoundException e) {
            AlertDialog dialog = DialogUtils.createAlertDialog(context, "Error!", "RewardHub SDK requires Google Mobile Ads to be integrated. " +
                    "Following statement - compile 'com.google.android.gms:play-services-ads:x.x.x' - should be added to dependencies section in build.gradle");
            DialogUtils.showDialog(dialog);
            return false;
        }
    }
}
