/* Stand-in for the support library's AppCompatTextView (i): the framework's TextView. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class i extends TextView {
    public i(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
