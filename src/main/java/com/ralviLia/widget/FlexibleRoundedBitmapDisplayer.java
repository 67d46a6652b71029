/*
 * Image-loader displayer that replaces each loaded bitmap with a copy in which only the chosen
 * corners are rounded. display calls round and hands the result to the ImageAware. round draws the
 * source through a clamped BitmapShader into a new bitmap of the same size.
 */
package com.ralviLia.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 只把 corners 中标出的角画成圆角：1 左上、2 右上、4 左下、8 右下（15 为四个角）
 */
public class FlexibleRoundedBitmapDisplayer implements BitmapDisplayer {
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    public int radius;
    public int corners;

    public FlexibleRoundedBitmapDisplayer(int radius, int corners) {
        this.radius = radius;
        this.corners = corners;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(round(bitmap));
    }

    public Bitmap round(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        // ARGB_8888 keeps an alpha channel, so the area cut away outside the rounded corners stays
        // transparent.
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // 不要圆角的角用直角盖住
        if ((corners & CORNER_TOP_LEFT) == 0) {
            // Each square is radius by radius and uses the same shader paint, so it repaints the
            // bitmap's own pixels there. With corners 3 (top-left and top-right), only the two
            // bottom squares are drawn, and the bottom corners come out square.
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if ((corners & CORNER_TOP_RIGHT) == 0) {
            canvas.drawRect(w - radius, 0, w, radius, paint);
        }
        if ((corners & CORNER_BOTTOM_LEFT) == 0) {
            canvas.drawRect(0, h - radius, radius, h, paint);
        }
        if ((corners & CORNER_BOTTOM_RIGHT) == 0) {
            canvas.drawRect(w - radius, h - radius, w, h, paint);
        }
        return output;
    }
}
