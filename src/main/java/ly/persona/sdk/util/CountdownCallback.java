package ly.persona.sdk.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * The tick handler binds to the Looper of the thread that creates this object, so construct it on
 * a Looper thread; onTick and onFinish run there.
 */
public abstract class CountdownCallback {

  /**
   * The interval in millis that the user receives callbacks
   */
  private long  countDownInterval = 1000;
  private boolean cancelled         = false;
  private boolean paused            = false;
  private boolean running           = false;

  /**
   * The total time counting down from the start; the base for {@link #stopTimeMillis}.
   */
  private long millisInFuture;

  /**
   * Remaining time if paused.
   */
  private long pausedRemaining;

  /**
   * When the system clock will hit the (the time when started from)
   * + {@code millisInFuture}, if not paused.
   */
  private long stopTimeMillis;

  /**
   * @param mMillisInFuture The number of millis in the future from the call to {@link #start()}
   *                        until the countdown is done and {@link #onFinish()} is called.
   */
  public void setMillisInFuture(long mMillisInFuture) {
    this.millisInFuture = mMillisInFuture;
  }

  @SuppressLint("HandlerLeak")
  private Handler tickHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {

      // Locks the outer instance, the same monitor start() holds, so a tick never interleaves with
      // a start.
      synchronized (CountdownCallback.this) {
        // A paused tick is dropped, not rescheduled; resume() posts a fresh one.
        if (paused) {
          return;
        }

        // Measured against elapsedRealtime, so wall-clock changes do not shift the countdown.
        final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

        if (millisLeft <= 0) {
          // running is still true while onFinish runs.
          onFinish();
          running = false;
        } else if (millisLeft < countDownInterval) {
          // no tick, just delay until done
          sendMessageDelayed(obtainMessage(1), millisLeft);
        } else {
          // Example: interval 1000, onTick takes 2300 ms; delay starts at -1300 and the loop lifts
          // it to 700, dropping the missed ticks.
          long lastTickStart = SystemClock.elapsedRealtime();
          onTick(millisLeft);

          // take into account user's onTick taking time to execute
          long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

          // special case: user's onTick took more than interval to
          // complete, skip to next interval
          while (delay < 0) delay += countDownInterval;

          // A cancel() called from inside onTick stops the chain here.
          if (!cancelled) {
            sendMessageDelayed(obtainMessage(1), delay);
          }
        }
      }
    }
  };

  /**
   * Cancel the countdown.
   * <p>
   * Warning: cancel will not work if {@link CountdownCallback} is paused.
   */
  public final void cancel() {
    tickHandler.removeMessages(1);
    cancelled = true;
    running = false;
  }

  /**
   * Start the countdown.
   */
  public synchronized final CountdownCallback start() {
    // A zero or negative duration calls onFinish at once, synchronously, leaving the flags
    // untouched.
    if (millisInFuture <= 0) {
      onFinish();
    } else {
      stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;

      tickHandler.sendMessage(tickHandler.obtainMessage(1));
      // Setting flags after posting is fine: the handler takes the same lock, so it sees them.
      cancelled = false;
      paused = false;
      running = true;
    }
    return this;
  }

  /**
   * Causes the CountdownCallback to no longer post callback.
   * <p>
   * Warning: {@link CountdownCallback#cancel()} will not work if state is paused.
   *
   * @return
   *      The time remaining until the countdown finishes.
   */
  public long pause() {
    // Negative when the countdown is already past its end; after resume the first tick then calls
    // onFinish.
    pausedRemaining = stopTimeMillis - SystemClock.elapsedRealtime();
    paused = true;
    return pausedRemaining;
  }

  /**
   * @return <code>true</code> if in paused state; <code>false</code> otherwise
   */
  public boolean isPaused() {
    return paused;
  }

  /**
   * Resume counting down;
   *
   * Time of pausing:
   * ------------------C---------------P------------------F
   *          ^                        ^                  ^
   * System clock hits C time     Hits P(paused)       System clock
   *                                               F = C + millisInFuture
   *
   * Paused for a while, then resume:
   * ------------------C---------------P---------P---------Resume-------F
   *          ^                                  ^         ^             ^
   *          |                                   `---+----`        System clock
   *   System clock hits C time                 paused time = T   F = F + T
   *
   * @return
   *      Milliseconds remaining when the countdown was paused.
   */
  public long resume() {
    // Example: 5000 ms left at pause, resumed 3000 ms later; the new stop time is now + 5000.
    stopTimeMillis = pausedRemaining + SystemClock.elapsedRealtime();
    paused = false;
    // a tick still queued from before the pause would start a second chain
    tickHandler.removeMessages(1);
    tickHandler.sendMessage(tickHandler.obtainMessage(1));
    return pausedRemaining;
  }

  /**
   * Callback fired on regular interval.
   * @param millisUntilFinished The amount of time until finished.
   */
  public abstract void onTick(long millisUntilFinished);

  /**
   * Callback fired when the time is up.
   */
  public abstract void onFinish();
}
