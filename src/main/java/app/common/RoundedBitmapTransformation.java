/*
 * A Glide bitmap transformation that redraws a bitmap with rounded corners of a fixed pixel
 * radius, set from dp when it is constructed.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundedBitmapTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    /**
     * Each instance keeps the radius it was constructed with.
     */
    public float radius = 0f;

    public RoundedBitmapTransformation(Context context) {
        this(context, 15);
    }

    public RoundedBitmapTransformation(Context context, int dp) {
        super(context);
        // Uses the system display density, not the context's; for example, 15 dp at density 2.0
        // gives a 30 px radius.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    public Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return applyRoundedCorners(pool, toTransform);
    }

    @Override
    public String getId() {
        // The id feeds Glide's cache key, so including the rounded radius keeps results with
        // different radii apart.
        return RoundedBitmapTransformation.class.getName() + Math.round(radius);
    }

    public Bitmap applyRoundedCorners(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // The output has the source's size, not outWidth or outHeight. If pool.get returns null, a
        // new ARGB_8888 bitmap is created.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The source is painted through a clamped shader, and only the rounded rectangle is
        // filled, so pixels outside the corners are not painted from the source.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectf = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectf, radius, radius, paint);
        return result;
    }
}
