/* Stand-in for an outside UI library's view styler (ViewStyler): gives a text view its medium sans-serif typeface. */
package com.app.ui.swipe;

import android.graphics.Typeface;
import android.widget.TextView;

public class ViewStyler {
    public static void apply(TextView view) {
        view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
