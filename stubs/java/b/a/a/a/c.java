/* Stand-in for Fabric's entry point (c): starts the kits it is given on this device; the Fabric service itself can't be had. */
package b.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {
    private static final Logger LOGGER = new Logger();

    public static class Logger {
        public void a(String tag, String message, Throwable error) {
            Log.e(tag, message, error);
        }
    }

    /** Starts each kit, and each kit of a kit group, with the application context. */
    public static void a(Context context, i... kits) {
        for (i kit : kits) {
            kit.context = context.getApplicationContext();
            kit.e();
            if (kit instanceof j) {
                a(context, ((j) kit).c().toArray(new i[0]));
            }
        }
    }

    public static Logger h() {
        return LOGGER;
    }
}
