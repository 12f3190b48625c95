/*
 * Tells whether an activity should not be used: it is null, finishing, or destroyed.
 */
package ly.persona.sdk.util;

import android.app.Activity;
import android.os.Build;

public final class ActivityUtils {

  public static boolean isActivityUnusable(Activity activity) {
    boolean isFinishing;

    // isDestroyed exists only from API 17, so older versions check finishing alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      isFinishing = (activity == null || activity.isFinishing() || activity.isDestroyed());
    } else {
      isFinishing = (activity == null || activity.isFinishing());
    }

    return isFinishing;
  }

}
