/* Stand-in for the Beta kit (c): its update service can't be had, so its start does nothing more. */
package com.crashlytics.android.b;

public class c extends b.a.a.a.i {
    @Override
    protected Object e() {
        return null;
    }
}
