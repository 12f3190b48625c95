/* Stand-in for Fabric's activity lifecycle manager (a_2): hands the application's activity lifecycle to a kit's callbacks (b_2). */
package b.a.a.a;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class a_2 {
    private final Application application;

    public a_2(Context context) {
        this.application = (Application) context.getApplicationContext();
    }

    public void a(b_2 callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public abstract static class b_2 implements Application.ActivityLifecycleCallbacks {
        public void a(Activity activity, Bundle bundle) {}
        public void a(Activity activity) {}
        public void b(Activity activity) {}
        public void c(Activity activity) {}
        public void d(Activity activity) {}
        public void b(Activity activity, Bundle bundle) {}
        public void e(Activity activity) {}

        @Override public void onActivityCreated(Activity activity, Bundle bundle) { a(activity, bundle); }
        @Override public void onActivityStarted(Activity activity) { a(activity); }
        @Override public void onActivityResumed(Activity activity) { b(activity); }
        @Override public void onActivityPaused(Activity activity) { c(activity); }
        @Override public void onActivityStopped(Activity activity) { d(activity); }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { b(activity, bundle); }
        @Override public void onActivityDestroyed(Activity activity) { e(activity); }
    }
}
