/* Stand-in for Fabric's current-time provider (io.fabric.sdk.android.services.common.SystemCurrentTimeProvider): the system clock. */
package io.fabric.sdk.android.services.common;

public class SystemCurrentTimeProvider {
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
