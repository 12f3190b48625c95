/* Stand-in for the Android support library's AppCompatActivity: the framework's Activity, with its action bar as the support one. */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
