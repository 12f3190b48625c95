/*
 * A text view that always centers its text, applies the shared ViewStyler styling and then makes
 * its text bold.
 */
package com.c.a.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.app.ui.swipe.ViewStyler;

public class CenteredBoldTextView extends AppCompatTextView {

    public CenteredBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    void init(Context context, AttributeSet attrs, int defStyle) {
        setGravity(Gravity.CENTER);
        ViewStyler.apply(this);
        // Reading getTypeface() after ViewStyler.apply keeps whatever typeface is then set and
        // only adds bold.
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
