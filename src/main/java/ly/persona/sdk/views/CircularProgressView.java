package ly.persona.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring whose arc shows progress out of max; indeterminate draws the full ring.
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean indeterminate;
    private float maxProgress = 100;
    private float progress;

    public CircularProgressView(Context context) {
        super(context);
        // STROKE draws a ring instead of a filled disc.
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setThickness(int thickness) {
        paint.setStrokeWidth(thickness);
        invalidate();
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke width so the ring is not clipped at the view's edges.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A max of zero or less draws the full ring instead of dividing by zero; 25 of 100 sweeps
        // 90 degrees.
        float sweep = indeterminate || maxProgress <= 0 ? 360 : 360 * progress / maxProgress;
        // -90 starts the arc at twelve o'clock, sweeping clockwise.
        canvas.drawArc(bounds, -90, sweep, false, paint);
    }
}
