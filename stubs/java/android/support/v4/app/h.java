/* Stand-in for the Android support library's Fragment (h): the framework's android.app.Fragment. */
package android.support.v4.app;

public class h extends android.app.Fragment {
}
