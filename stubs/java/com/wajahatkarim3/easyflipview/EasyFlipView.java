/*
 * Stand-in for EasyFlipView: a FrameLayout whose first child is the front and second the back.
 * flipTheView(withAnimation) flips to the other side; the flip listener hears the new side once
 * the flip ends.
 */
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {

    public enum FlipState { FRONT_SIDE, BACK_SIDE }

    public interface OnFlipAnimationListener {
        void onViewFlipCompleted(EasyFlipView easyFlipView, FlipState newCurrentSide);
    }

    private static final int FLIP_DURATION = 400;

    private FlipState side = FlipState.FRONT_SIDE;
    private boolean flipOnTouch = true;
    private OnFlipAnimationListener listener;

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSide();
    }

    public FlipState getCurrentFlipState() {
        return side;
    }

    public void setFlipOnTouch(boolean flipOnTouch) {
        this.flipOnTouch = flipOnTouch;
    }

    public void setOnFlipListener(OnFlipAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (flipOnTouch) {
            flipTheView(true);
        }
        return super.performClick();
    }

    public void flipTheView(boolean withAnimation) {
        side = side == FlipState.FRONT_SIDE ? FlipState.BACK_SIDE : FlipState.FRONT_SIDE;
        // The sides switch at once, with no flip animation as in EasyFlipView; only the listener
        // waits out FLIP_DURATION.
        showSide();
        final FlipState newSide = side;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onViewFlipCompleted(EasyFlipView.this, newSide);
                }
            }
        }, withAnimation ? FLIP_DURATION : 0);
    }

    private void showSide() {
        if (getChildCount() == 2) {
            getChildAt(0).setVisibility(side == FlipState.FRONT_SIDE ? View.VISIBLE : View.GONE);
            getChildAt(1).setVisibility(side == FlipState.BACK_SIDE ? View.VISIBLE : View.GONE);
        }
    }
}
