/*
 * Draws a circular progress ring that starts at twelve o'clock and sweeps clockwise inside a
 * square view. setProgress maps a fraction to degrees and uses postInvalidate, so it can be called
 * from a background thread. Each frame draws a wider translucent dark arc under the white one.
 */
package com.lanvavik.rando.create;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanvavik.rando.R;

public class ProgressView extends View {
    private float sweepAngle;
    private Paint foregroundPaint;
    private Paint backgroundPaint;
    private RectF bounds;

    public ProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        bounds = new RectF();
        foregroundPaint = new Paint();
        foregroundPaint.setAntiAlias(true);
        foregroundPaint.setColor(Color.WHITE);
        foregroundPaint.setStrokeWidth(getResources().getDimension(R.dimen.create_progress_line_width));
        foregroundPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint = new Paint(foregroundPaint);
        // This stroke is 2 pixels wider and mostly transparent black, so it shows as a faint edge
        // around the white arc drawn on top of it.
        backgroundPaint.setStrokeWidth(getResources().getDimension(R.dimen.create_progress_line_width) + 2);
        backgroundPaint.setColor(0x20000000);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int height = bottom - top;
        int width = right - left;

        if (changed) {
            // The arc bounds are the view inset by its padding, recomputed only when the layout
            // changes.
            bounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        }
    }

    public final void setProgress(float progress) {
        // For example, 0.05 gives 18 degrees and 1.0 gives a full circle.
        sweepAngle = 360.0f * progress;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is measured as a square whose side is the smaller of the two offered sizes.
        int dimen = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(dimen, dimen);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(bounds, -90.0f, sweepAngle, false, backgroundPaint);
        canvas.drawArc(bounds, -90.0f, sweepAngle, false, foregroundPaint);
    }
}
