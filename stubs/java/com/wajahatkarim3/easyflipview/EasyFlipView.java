/*
 * Stand-in for EasyFlipView: a FrameLayout whose first child is the front and second the back.
 * a(animate) flips to the other side; the flip listener hears the new side once the flip ends.
 */
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {

    public enum a_2 { FRONT_SIDE, BACK_SIDE }

    /** OnFlipAnimationListener */
    public interface c {
        void a(EasyFlipView view, a_2 newCurrentSide);
    }

    private static final int FLIP_DURATION = 400;

    private a_2 side = a_2.FRONT_SIDE;
    private boolean flipOnTouch = true;
    private c listener;

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSide();
    }

    public a_2 getCurrentFlipState() {
        return side;
    }

    public void setFlipOnTouch(boolean flipOnTouch) {
        this.flipOnTouch = flipOnTouch;
    }

    public void setOnFlipListener(c listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (flipOnTouch) {
            a(true);
        }
        return super.performClick();
    }

    /** flipTheView */
    public void a(boolean withAnimation) {
        side = side == a_2.FRONT_SIDE ? a_2.BACK_SIDE : a_2.FRONT_SIDE;
        showSide();
        final a_2 newSide = side;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(EasyFlipView.this, newSide);
                }
            }
        }, withAnimation ? FLIP_DURATION : 0);
    }

    private void showSide() {
        if (getChildCount() == 2) {
            getChildAt(0).setVisibility(side == a_2.FRONT_SIDE ? View.VISIBLE : View.GONE);
            getChildAt(1).setVisibility(side == a_2.BACK_SIDE ? View.VISIBLE : View.GONE);
        }
    }
}
