/* Stand-in for the crash reporting core kit (l): its service can't be had, so its start does nothing more. */
package com.crashlytics.android.c;

public class l extends b.a.a.a.i {
    @Override
    protected Object e() {
        return null;
    }
}
