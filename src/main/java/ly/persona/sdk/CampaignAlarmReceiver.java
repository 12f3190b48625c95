package ly.persona.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.List;

import ly.persona.sdk.util.CollectionUtils;

/**
 * After a failed campaign caching, loads the video placements again a few minutes later.
 */
public final class CampaignAlarmReceiver extends BroadcastReceiver {

    /**
     * Five minutes: 5 * 60 * 1000 = 300,000 ms.
     */
    private static final long RETRY_DELAY = 5 * 60 * 1000;

    static void schedule(boolean failed) {
        Context context = PersonaSdk.getAppContext();
        // Only a failed caching schedules a retry; without an app context nothing happens.
        if (failed && context != null) {
            // FLAG_IMMUTABLE exists from API 23; newer Android versions require a mutability flag.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            // The same request code and intent give the same PendingIntent, so a new schedule
            // replaces the pending alarm.
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent(context, CampaignAlarmReceiver.class), flags);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake the device; a sleeping device gets the alarm when it
            // next wakes.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RETRY_DELAY, pending);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<Initialization.Placement> placements = SdkManager.getInstance().getPlacements();
        // Skipped when auto caching is off, the SDK has no instance, or there are no placements.
        if (CampaignCache.isAutoCache() && PersonaSdk.getInstance() != null && CollectionUtils.isNotEmpty(placements)) {
            for (Initialization.Placement placement : placements) {
                if ("rewarded_video".equals(placement.type) || "video_interstitial".equals(placement.type)) {
                    VideoAd ad = VideoAd.getInstance(placement.id);
                    // Only the two video placement types load, and only those neither ready nor
                    // loading.
                    if (!ad.isReady() && !ad.isLoading()) {
                        ad.load();
                    }
                }
            }
        }
    }
}
