/*
 * Draws a mask over the camera preview. The mask is a view-width square in the background colour
 * with a transparent circle cut out of it. The square is centred vertically, with solid bands of
 * the same colour above and below. The mask bitmap is rebuilt in onLayout whenever the bounds
 * change, and each onDraw reuses it.
 */
package com.lanvavik.rando.create;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.lanvavik.rando.R;

public class CameraOverlayView extends View {
    private Paint paint;
    private int backgroundColor;
    private Bitmap overlayBitmap;

    public CameraOverlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        backgroundColor = getResources().getColor(R.color.create_background);
        paint = new Paint();
        paint.setColor(backgroundColor);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            // Need to calculate the overlay bitmap
            if (overlayBitmap != null) {
                // The old bitmap is recycled before it is replaced, to free its memory.
                overlayBitmap.recycle();
            }

            // Create the overlay
            overlayBitmap = Bitmap.createBitmap(getWidth(), getWidth(), Bitmap.Config.ARGB_4444);

            Canvas overlayCanvas = new Canvas(overlayBitmap);

            overlayCanvas.drawColor(backgroundColor);

            int sideMargin = getContext().getResources().getDimensionPixelSize(R.dimen.rando_side_margin);

            // Cut a transparent circle out of the overlay
            Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // The radius is half the width minus both side margins, capped at 1500/2. For a width
            // of 1080 and a margin of 32: min(1016, 1500) / 2 = 508.
            overlayCanvas.drawCircle(getWidth() / 2, getWidth() / 2, Math.min(getWidth() - (sideMargin * 2), 1500) / 2, erasePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square overlay is centred vertically; the space above and below is filled with the background colour
        int offset = (getHeight() - overlayBitmap.getHeight()) / 2;

        canvas.drawRect(0, 0, getWidth(), offset, paint);

        canvas.drawBitmap(overlayBitmap, 0, offset, null);

        canvas.drawRect(0, overlayBitmap.getHeight() + offset, getWidth(), getHeight(), paint);
    }
}
