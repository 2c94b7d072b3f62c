/*
 * Draws a ring-shaped progress view. setProgress clamps the value and calls invalidate, which
 * makes the system call onDraw again. onDraw sizes the stroke from the current view size, then
 * paints a full grey circle and the green arc on top of it.
 */
package co.calvirio.drivesafe.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress ring: a grey track and a green arc from the top, clockwise, covering
 * progress out of 100.
 */
public class MyProgress extends View {

    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Only setProgress writes it, so it always stays within 0..100.
     */
    private int progress;

    public MyProgress(Context context) {
        this(context, null);
    }

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.rgb(76, 175, 80));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Clamped to 0..100; the ObjectAnimator of the trips screen drives it as "progress".
     */
    public void setProgress(int progress) {
        // For example 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A tenth of the shorter side: a 200x300 view gets a 20 px stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the padding.
        bounds.set(getPaddingLeft() + stroke / 2, getPaddingTop() + stroke / 2,
                getWidth() - getPaddingRight() - stroke / 2, getHeight() - getPaddingBottom() - stroke / 2);
        // The track is drawn first so that the progress arc paints over it.
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // 0 degrees points to 3 o'clock, so -90 starts at the top; progress 45 sweeps 360*45/100 =
        // 162 degrees clockwise.
        canvas.drawArc(bounds, -90, 360f * progress / MAX, false, progressPaint);
    }
}
