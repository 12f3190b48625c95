/* Stand-in for Fabric (io.fabric.sdk.android.Fabric): starts the kits it is given on this device; the Fabric service itself can't be had. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Logger LOGGER = new Logger();

    /** Starts each kit, and each kit of a kit group, with the application context. */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.context = context.getApplicationContext();
            // Runs each kit on the calling thread; Fabric runs a kit's doInBackground on a
            // background thread.
            kit.doInBackground();
            if (kit instanceof KitGroup) {
                with(context, ((KitGroup) kit).getKits().toArray(new Kit[0]));
            }
        }
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
