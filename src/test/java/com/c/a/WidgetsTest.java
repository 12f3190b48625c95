package com.c.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.c.a.swipe.SwipeDismissTouchListener;
import com.c.a.widget.CenteredBoldTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final View view = new View(activity);
    private final AtomicInteger dismissed = new AtomicInteger();
    private final SwipeDismissTouchListener listener = new SwipeDismissTouchListener(view, true, dismissed::incrementAndGet);

    /** Lays the swipeable view out, 400 by 100 pixels. */
    private void show() {
        activity.setContentView(view, new FrameLayout.LayoutParams(400, 100));
        // Idling the main looper lets layout run before any touch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragPast150PixelsDismissesAndAShorterOneSlidesBack() {
        show();

        // 100 pixels is too short: the view slides back to 0, stays opaque and is not dismissed.
        drag(listener, view, 100);
        assertEquals(0f, view.getX(), 0f);
        assertEquals(1f, view.getAlpha(), 0f);
        assertEquals(0, dismissed.get());

        // 200 pixels dismisses: the view ends one width, 400, to the right, fully transparent,
        // counted once.
        drag(listener, view, 200);
        assertEquals(400f, view.getX(), 0f);
        assertEquals(0f, view.getAlpha(), 0f);
        assertEquals(1, dismissed.get());

        // A tap after the dismissal must not dismiss again.
        long now = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, dismissed.get());
    }

    @Test
    public void aVerticalScrollOrACancelledDragSlidesBack() {
        show();
        long now = SystemClock.uptimeMillis();

        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A move of 160 across and 400 down is mostly vertical and is not taken as a swipe.
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 170, 410, 0));
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 170, 410, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, view.getX(), 0f);

        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A cancel ends the drag; the move after it is ignored and nothing is dismissed.
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 210, 10, 0));
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 210, 10, 0));
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 260, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, view.getX(), 0f);
        assertEquals(0, dismissed.get());
    }

    private void drag(SwipeDismissTouchListener listener, View view, float distance) {
        long now = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + distance, 10, 0));
        // During the drag the view follows the finger exactly, so its x equals the distance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(distance, view.getX(), 0f);
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + distance, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void centeredBoldTextViewIsCentredAndBoldOnTheStylersTypeface() {
        CenteredBoldTextView text = new CenteredBoldTextView(activity, null, 0);
        assertEquals(Gravity.CENTER, text.getGravity());
        // Bold is derived from sans-serif-medium, not from the default typeface.
        assertEquals(Typeface.create(Typeface.create("sans-serif-medium", Typeface.NORMAL), Typeface.BOLD), text.getTypeface());
    }
}
