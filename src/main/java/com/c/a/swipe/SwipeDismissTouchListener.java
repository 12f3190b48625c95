/*
 * Lets a user drag a view sideways with a finger. On release it either slides the view back or
 * moves it off screen and fades it out, then calls a dismissal callback. onTouch drives the flow:
 * a down event records the start point and the view's x, and each horizontal move shifts the view
 * by the finger's offset at once. Up, outside or cancel ends tracking and lets finishSwipe choose
 * between returning and dismissing. All steps share the down coordinates, the original x and the
 * latest horizontal offset held in fields.
 */
package com.c.a.swipe;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class SwipeDismissTouchListener implements View.OnTouchListener {
    private float deltaY = 0;
    private boolean handled = false;
    private float deltaX = 0;
    private float downX;
    private float originalX;
    private View view;
    OnDismissListener listener;
    private boolean dismissible;
    private boolean tracking;
    private float downY;

    public interface OnDismissListener {
        void onDismissed();
    }

    public SwipeDismissTouchListener(View animatingView, boolean shouldDismissView, OnDismissListener listener) {
        this.view = animatingView;
        this.dismissible = shouldDismissView;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touched view is used only when no view was passed to the constructor.
                if (this.view == null) this.view = view;
                tracking = true;
                startTouch(motionEvent);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag slides back like a short one.
                deltaX = 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                tracking = false;
                // Clearing handled here means the release event itself returns false.
                handled = false;
                finishSwipe();
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) handleMove(motionEvent);
                break;
        }

        // Returns true once a horizontal move has shifted the view, until the touch ends.
        return handled;
    }

    private void startTouch(MotionEvent motionEvent) {
        downX = motionEvent.getRawX();
        downY = motionEvent.getRawY();
        originalX = view.getX();
        deltaX = 0;
    }

    private void handleMove(MotionEvent event) {
        float moveX = event.getRawX() - downX;
        deltaY = event.getRawY() - downY;

        // ignore moves that are mostly vertical
        if (!(Math.abs(deltaY) > 0 && Math.abs(deltaY) > Math.abs(moveX))) {
            // A zero horizontal offset is skipped, so a touch that never moves sideways keeps
            // deltaX at 0 and slides back on release.
            if (Math.abs(moveX) > 0) {
                deltaX = moveX;
                // Duration 0 makes the view follow the finger without easing.
                animateTo(deltaX, 0, false, null);
                handled = true;
            }
        }
    }

    abstract class DismissAnimatorListener implements Animator.AnimatorListener {
        @Override public void onAnimationStart(Animator animator) {}
        @Override public void onAnimationEnd(Animator animator) { runEndAction(); }
        @Override public void onAnimationCancel(Animator animator) {}
        @Override public void onAnimationRepeat(Animator animator) {}

        abstract void runEndAction();
    }

    private void finishSwipe() {
        // deltaX is the view's offset from the last horizontal move of this touch.
        if (dismissible && Math.abs(deltaX) > 150) {
            // Example: with deltaX 200 the view moves a full width right of its start and fades to
            // transparent over 100 ms. With deltaX 120, or with any drag when dismissible is
            // false, it eases back to its start in 100 ms instead.
            animateTo(deltaX > 0 ? view.getWidth() : -view.getWidth(), 100, true, new DismissAnimatorListener() {
                @Override void runEndAction() {
                    if (listener != null) listener.onDismissed();
                }
            });
        } else {
            animateTo(0, 100, false, null);
        }
    }

    private void animateTo(float dX, int duration, boolean shouldHide, DismissAnimatorListener listener) {
        // Offsets are taken from the x captured at the down event, so the view moves relative to
        // where the touch started, not where the last animation left it.
        final float animatingDistance = originalX + dX;
        final ViewPropertyAnimator animator = view.animate()
                .x(animatingDistance)
                .setDuration(duration)
                .setListener(listener);
        if (shouldHide) animator.alpha(0);
        animator.start();
    }
}
