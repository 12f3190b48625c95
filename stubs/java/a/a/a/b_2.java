/* Stand-in for a coloured-toast library (b_2): a error, b success, each a plain Toast. */
package a.a.a;

import android.content.Context;
import android.widget.Toast;

public class b_2 {

    public static Toast a(Context context, String message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast b(Context context, String message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
