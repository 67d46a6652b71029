/*
 * Drawable that strokes a ring arc whose length follows progress. The constructor sets up one
 * shared stroke Paint. setProgress stores the value and calls invalidateSelf so the host redraws.
 * draw recomputes the arc rectangle from the current bounds on every pass. Builder collects width,
 * colour and cap, and defaults the cap to BUTT.
 */
package com.ralviLia.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 圆环进度，progress 取 0..1，从 12 点方向顺时针画
 */
public class CircularProgressDrawable extends Drawable {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF arcRect = new RectF();
    public int ringWidth;
    public float progress;

    public CircularProgressDrawable(int ringWidth, int ringColor, Paint.Cap cap) {
        this.ringWidth = ringWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        paint.setStrokeCap(cap);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The stroke is centred on the arc path, so insetting by half the width keeps it inside
        // the bounds. Bounds 0..100 and ringWidth 10 give an arc rectangle of 5..95, and the
        // stroke then spans 0..100.
        float half = ringWidth / 2f;
        arcRect.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
        // A start angle of -90 is twelve o'clock. A progress of 0.25 sweeps 90 degrees to three
        // o'clock, and 1 draws the full ring.
        canvas.drawArc(arcRect, -90, 360 * progress, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        public int ringWidth;
        public int ringColor;
        public Paint.Cap cap = Paint.Cap.BUTT;

        public Builder setRingWidth(int ringWidth) {
            this.ringWidth = ringWidth;
            return this;
        }

        public Builder setCap(Paint.Cap cap) {
            this.cap = cap;
            return this;
        }

        public Builder setRingColor(int ringColor) {
            this.ringColor = ringColor;
            return this;
        }

        public CircularProgressDrawable create() {
            return new CircularProgressDrawable(ringWidth, ringColor, cap);
        }
    }
}
