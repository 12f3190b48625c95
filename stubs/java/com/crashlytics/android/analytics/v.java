/* Stand-in for the Answers retry manager (v): allows a send once the wait after the last failure has passed, within the policy. */
package com.crashlytics.android.analytics;

class v {
    private final b.a.a.a.a.c.a.e state;
    private long lastFailure;

    v(b.a.a.a.a.c.a.e state) {
        this.state = state;
    }

    /** @param now time in nanoseconds (System.nanoTime) */
    public boolean a(long now) {
        long wait = state.a();
        return state.b() && (wait == 0 || now - lastFailure >= wait * 1000000L);
    }

    public void a() {
        state.d();
    }

    public void b(long now) {
        lastFailure = now;
        state.c();
    }
}
