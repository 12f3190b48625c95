/* Stand-in for an image-loading library (c_2): b(context).a(resId).a(thumbnail).a(view) sets the resource on the ImageView. */
package com.a.a;

import android.content.Context;
import android.widget.ImageView;

public class c_2 {

    private int resId;

    public static c_2 b(Context context) {
        return new c_2();
    }

    public c_2 a(int resId) {
        this.resId = resId;
        return this;
    }

    /** thumbnail size factor */
    public c_2 a(float sizeMultiplier) {
        return this;
    }

    public void a(ImageView view) {
        view.setImageResource(resId);
    }
}
