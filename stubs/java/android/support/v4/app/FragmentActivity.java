/* Stand-in for the Android support library's FragmentActivity: the framework's Activity. */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
