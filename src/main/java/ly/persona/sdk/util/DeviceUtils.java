/*
 * Static helpers that read device and app state for the SDK: network type, screen, storage, audio,
 * battery, locale, carrier, install times and a check for su binaries. They also set up a WebView
 * and open store or external links. Many readers catch any Throwable, print it and fall back to a
 * default such as null, 0, an empty string or "UNKNOWN", so the caller gets a value instead of an
 * exception. getNetworkType, getAvailableStorage and the two link openers let failures reach the
 * caller.
 */
package ly.persona.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ly.persona.sdk.PersonaSdk;

public final class DeviceUtils {

  /**
   * Gets the current network type from connection manager (if active): WIFI, G2, G3, G4, DATA
   * or NO.
   */
  public static String getNetworkType() {
    // Wi-Fi is checked first, so a device with both Wi-Fi and mobile up reports WIFI. With neither
    // connected nor connecting, the result stays NO.
    String networkType = "NO";
    ConnectivityManager connMgr = (ConnectivityManager) PersonaSdk.getAppContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    // getNetworkInfo by type can return null when the device lacks that network type, hence the
    // null checks below.
    NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

    if (wifi != null && wifi.isConnectedOrConnecting()) {
      networkType = "WIFI";

    } else if (mobile != null && mobile.isConnectedOrConnecting()) {
      // DATA is kept when the subtype matches none of the cases below, e.g. an unknown subtype or
      // one newer than LTE.
      networkType = "DATA";

      // the subtype needs no READ_PHONE_STATE, unlike TelephonyManager.getNetworkType from API 30
      switch (mobile.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA: // G2
        case TelephonyManager.NETWORK_TYPE_IDEN:
          networkType = "G2";
          break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_HSPAP: // G3
          networkType = "G3";
          break;
        case TelephonyManager.NETWORK_TYPE_LTE: // G4
          networkType = "G4";
          break;
        default:
          break;
      }
    }

    return networkType;
  }

  /**
   * Returns Configuration.orientation, e.g. ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
   */
  public static int getOrientation(Activity activity) {
    return activity.getResources().getConfiguration().orientation;
  }

  /**
   * @param context - application / activity context
   * @return - Screen width and height in pixels.
   */
  public static int[] getScreenSize(Context context) {

    int[] screenSize = null;

    // A null context gives null rather than an array, so callers must check before indexing.
    if (context != null) {

      // Display metrics follow the current orientation, so width and height swap when the device
      // rotates.
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

      int dpWidth = displayMetrics.widthPixels;
      int dpHeight = displayMetrics.heightPixels;

      screenSize = new int[]{dpWidth, dpHeight};
    }

    return screenSize;
  }


  @SuppressLint("JavascriptInterface")
  @SuppressWarnings("deprecation")
  public static void setupWebView(Object callback, WebView webView) {

    if (webView != null) {

      // remote debugging of ad pages only in a debuggable build
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
              && (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        WebView.setWebContentsDebuggingEnabled(true);
      }

      // Needed for the Android bridge added below to be callable from the page.
      webView.getSettings().setJavaScriptEnabled(true);

      // Overview mode with a wide viewport fits the page's layout width to the screen.
      webView.getSettings().setLoadWithOverviewMode(true);
      webView.getSettings().setUseWideViewPort(true);
      webView.getSettings().setSupportZoom(true);
      webView.getSettings().setBuiltInZoomControls(false);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
      }
      // cached playables and popup offers are file:// pages (off by default from API 30)
      webView.getSettings().setAllowFileAccess(true);
      webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

      // LOAD_NO_CACHE bypasses the HTTP cache, so each load goes to the network or to local files.
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

      webView.getSettings().setDomStorageEnabled(true);

      webView.setScrollbarFadingEnabled(true);
      webView.setVerticalScrollBarEnabled(false);
      webView.setHorizontalFadingEdgeEnabled(false);
      webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

      // Page scripts reach the callback's @JavascriptInterface methods as window.Android; from API
      // 17 methods without that annotation are hidden.
      webView.addJavascriptInterface(callback, "Android");

      // Hardware layers from KitKat on; older versions render in software.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      } else {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }

    }
  }

  /*
   * App Utils
   */
  public static boolean isMarketUrl(String url) {
    boolean market = false;

    if (!TextUtils.isEmpty(url)) {
      market = (url.startsWith("market")) || (url.contains("play.google.com"));
    }

    return market;
  }

  /**
   * A link to hand on rather than load: a store link or any scheme other than http(s) and file.
   */
  public static boolean isProtocolUrl(String url) {
    return isMarketUrl(url) || (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("file"));
  }

  /**
   * Opens the store details page for package name bundle. It is pinned to the Play Store app when
   * that app is among the handlers; otherwise the web page opens in whatever app handles it.
   */
  public static void openPlayStore(Activity activity, String bundle) throws Throwable {
    Uri marketUri = Uri.parse("market://details?id=" + bundle);
    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

    boolean playStore = false;
    PackageManager pm = activity.getPackageManager();
    List<ResolveInfo> otherApps = pm.queryIntentActivities(marketIntent, 0);
    for (ResolveInfo otherApp : otherApps) {
      if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
        ActivityInfo otherAppActivity = otherApp.activityInfo;
        ComponentName componentName = new ComponentName(
                otherAppActivity.applicationInfo.packageName, otherAppActivity.name);

        marketIntent.setComponent(componentName);
        // Request code 138 is also used by openUrlExternally.
        activity.startActivityForResult(marketIntent, 138);
        playStore = true;
        break;
      }
    }

    // Reached when no handler belongs to the Play Store, including when there are no handlers at
    // all.
    if (!playStore) {

      // or try to open play store with the web url.
      String url = "https://play.google.com/store/apps/details?id=" + bundle;

      openUrlExternally(activity, url);
    }


  }

  /**
   * Try to open external link.
   */
  public static void openUrlExternally(Activity activity, String link) throws Throwable {
    // Opens link with ACTION_VIEW in whatever app handles it. If none does, startActivityForResult
    // throws ActivityNotFoundException to the caller.
    Intent trackIntent = new Intent(Intent.ACTION_VIEW);
    trackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    trackIntent.setData(Uri.parse(link));
    activity.startActivityForResult(trackIntent, 138);
  }

  public static String getCurrentTime() {
    // A fresh formatter per call means no instance is shared between threads. Output is local time
    // such as 14:03:07.250.
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    return dateFormat.format(new Date());
  }

  public static ArrayList<String> getThirdPartyPackages(Context context) {
    ArrayList<String> packages = new ArrayList<>();

    // If listing fails, the list returned holds whatever was added before the failure, often
    // nothing.
    try {
      List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
      for (ApplicationInfo app : apps) {
        // Keeps apps with neither FLAG_UPDATED_SYSTEM_APP nor FLAG_SYSTEM set. FLAG_SYSTEM is bit
        // value 1, so the != 1 test is true exactly when that bit is clear.
        if (((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) &&
                ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 1)) {
          // Third party app
          packages.add(app.packageName);
        }
      }

    } catch (Throwable t) {
      t.printStackTrace();
    }

    return packages;
  }

  public static String getCountryCode(Context context) {
    String code = "";

    try {
      // Two-letter region of the configuration locale, e.g. US. It is empty when the locale names
      // no country, and stays empty on failure.
      code = context.getResources().getConfiguration().locale.getCountry();

    } catch (Exception e) {
      e.printStackTrace();
    }

    return code;
  }

  public static float getAvailableStorage() {

    // Measures the primary external storage volume and returns free bytes as a float, e.g.
    // 4096-byte blocks times 250000 free blocks gives 1024000000.
    File path = Environment.getExternalStorageDirectory();
    StatFs stat = new StatFs(path.getPath());

    long bytesAvailable = 0;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

    } else {
      // Casting the block size to long before multiplying keeps the product from overflowing int
      // on large volumes.
      bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
    }

    return bytesAvailable;
  }

  public static String getCarrierName(Context context) {

    String carrierName = "";

    try {
      TelephonyManager telephonyManager = ((TelephonyManager) context
              .getSystemService(Context.TELEPHONY_SERVICE));
      // Name of the registered network operator, which can be empty when there is none; on failure
      // the result stays empty.
      carrierName = telephonyManager.getNetworkOperatorName();

    } catch (Throwable t) {
      t.printStackTrace();
    }

    return carrierName;
  }

  public static boolean isRooted() {
    boolean rooted = false;
    try {

      // Searches these folders for a file named su and stops at the first hit. A failure while
      // checking leaves the result false.
      String[] places = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
              "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};

      for (String where : places) {
        if (new File(where + "su").exists()) {
          rooted = true;
          break;
        }
      }

    } catch (Throwable t) {
      t.printStackTrace();
    }

    return rooted;

  }

  /**
   * Gets Locale of device.
   *
   * @return - the default locale as a string
   */
  public static String getLocale() {
    // E.g. en_US.
    return Locale.getDefault().toString();
  }

  /**
   * Gets TimeZone of device
   *
   * @return - the default time zone ID
   */
  public static String getTimeZoneId() {
    // E.g. Europe/Berlin.
    return TimeZone.getDefault().getID();
  }

  /**
   * Current music-stream volume over its maximum, e.g. 7 of 15 gives about 0.47. Null when the
   * audio service fails; a failed getVolume reads as 0, which gives a ratio of 0.
   */
  public static Float getVolumeRatio(Context context) {

    Float ratio = null;

    try {
      AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      int currentVolume = DeviceUtils.getVolume(context);
      int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

      // Float division, so a zero maximum yields NaN or Infinity rather than an exception.
      ratio = (float) currentVolume / maxVolume;
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return ratio;
  }

  public static int getVolume(Context context) {
    int volume = 0;

    try {
      // Zero on failure, the same value as a muted stream.
      volume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return volume;
  }

  public static int getRingerNormal(Context context) {
    int ringMode = 0;

    try {
      AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      // 1 only for RINGER_MODE_NORMAL; silent, vibrate and failure all give 0.
      if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
        ringMode = 1;
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return ringMode;
  }

  public static Float getBatteryLevel(Context context) {

    Float batteryLevel = null;

    try {
      // A null receiver returns the last sticky battery broadcast without registering anything.
      Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      if (batteryIntent != null) {
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Level 0 or missing extras give null. Example: level 45 and scale 100 give 0.45.
        if (level > 0 && scale > 0) {

          batteryLevel = (float) level / scale;
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return batteryLevel;
  }

  public static String getBatteryStatus(Context context) {

    String state = "UNKNOWN";
    try {

      Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      if (batteryIntent != null) {
        // Status codes not listed below leave UNKNOWN.
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

        switch (status) {

          case BatteryManager.BATTERY_STATUS_CHARGING:
            state = "CHARGING";
            break;
          case BatteryManager.BATTERY_STATUS_DISCHARGING:
            state = "DISCHARGING";
            break;
          case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
            state = "NOT_CHARGING";
            break;
          case BatteryManager.BATTERY_STATUS_FULL:
            state = "FULL";
            break;
          case BatteryManager.BATTERY_STATUS_UNKNOWN:
            state = "UNKNOWN";
            break;
        }

      }
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return state;
  }

  public static Long getFirstInstallTime(Context context) {

    Long firstInstallTime = null;

    try {

      // First install time of the host app in epoch millis; null on failure.
      PackageInfo packageInfo = context
              .getPackageManager()
              .getPackageInfo(context.getApplicationContext()
                      .getPackageName(),
                      0);

      firstInstallTime = packageInfo.firstInstallTime;
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return firstInstallTime;
  }

  public static Long getLastUpdateTime(Context context) {

    Long updateTime = null;

    try {

      PackageManager packageManager = context.getPackageManager();

      ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

      String appFile = appInfo.sourceDir;

      // Last-modified time of the installed APK file in epoch millis. File.lastModified gives 0 if
      // the file can't be read, and an exception gives null.
      updateTime = new File(appFile).lastModified();
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return updateTime;
  }
}
