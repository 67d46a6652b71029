/*
 * Draws a horizontal progress bar with a label whose text depends on the state. The labels read
 * "submit" by default, a submitting or saving percentage while working, and "done" when finished.
 * setState chooses the label and requests a redraw, while setProgress(progress, type) stores the
 * percent and the wording. While working, the label is drawn once in the working color. It is then
 * redrawn into an offscreen bitmap where a white SRC_IN rectangle recolors only the text pixels
 * over the filled width. The max is fixed at 100, so progress is a percent.
 */
package com.ralviLia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import app.common.DensityUtil;

import com.asdagsfgdfg.qwewerert.R;

public class CustomProgressBar extends ProgressBar {
    /**
     * State codes read by onDraw; any other value is drawn as STATE_DEFAULT.
     */
    public static final int STATE_DEFAULT = 101;
    public static final int STATE_DOWNLOADING = 102;
    public static final int STATE_DOWNLOAD_FINISH = 103;

    /**
     * Gap between icon and text in dp, converted to pixels in getOffsetX.
     */
    public static final float ICON_TEXT_SPACING_DP = 5;

    public Context mContext;
    public Paint mPaint;

    public int mState;
    public int mProgress;
    /**
     * 0 selects the submitting wording; any other value selects the saving wording.
     */
    public int mType;

    /**
     * SRC_IN keeps the source color only where the bitmap already has pixels, so a filled
     * rectangle recolors just the text glyphs it covers.
     */
    public PorterDuffXfermode mPorterDuffXfermode;

    public CustomProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        mContext = context;
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The base class draws the track first, so the label always lands on top of it.
        super.onDraw(canvas);
        //绘制按钮
        switch (mState) {
            case STATE_DOWNLOAD_FINISH:
                drawIconAndText(canvas, mState, true);
                break;

            case STATE_DEFAULT:
            case STATE_DOWNLOADING:
                drawIconAndText(canvas, mState, false);
                break;

            default:
                drawIconAndText(canvas, STATE_DEFAULT, false);
                break;
        }
    }

    /**
     * 绘制文本操作分为居左和居中,居左时存在X轴坐标偏移
     */
    private void drawIconAndText(Canvas canvas, int state, boolean isCenter) {
        // Sets the paint color and size for this state before measuring the text. The default and
        // finished states also fill the bar to 100.
        initForState(state);

        String text = getText(state);

        Rect rect = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), rect);
        if (isCenter) {
            // Text bounds are relative to the baseline origin, so subtracting their center centers
            // the glyphs: a width of 400 and centerX of 60 give x = 140.
            float x = getWidth() / 2 - rect.centerX();
            float y = getHeight() / 2 - rect.centerY();
            canvas.drawText(text, x, y, mPaint);
        } else {
            // A zero icon width makes getOffsetX return centerX minus half the spacing. With
            // centerX 60 and 10px spacing the offset is 55, so the text starts 5px right of
            // centered.
            float baseWidth = 0;

            //step 1 绘制底层文本,支持下载过程中部分文本背光
            float text_x = getWidth() / 2 - getOffsetX(baseWidth, rect.centerX(), ICON_TEXT_SPACING_DP, true);
            float text_y = getHeight() / 2 - rect.centerY();
            canvas.drawText(text, text_x, text_y, mPaint);

            getOffsetX(baseWidth, rect.centerX(), ICON_TEXT_SPACING_DP, false);
            //非下载过程中不需要绘制上层进度
            if (state == STATE_DEFAULT) {
                return;
            }

            //step 2 绘制上层文本
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bitmap);
            // Same coordinates as the base text, so the recolored copy lines up exactly.
            cv.drawText(text, text_x, text_y, mPaint);

            //step 3 绘制背景
            mPaint.setXfermode(mPorterDuffXfermode);
            mPaint.setColor(Color.WHITE);
            // Integer math gives the filled width: 400 * 37 / 100 = 148.
            float progress_width = getWidth() * mProgress / 100;
            cv.drawRect(new RectF(0, 0, progress_width, getHeight()), mPaint);

            //将上层背景画布绘制到系统画布中
            canvas.drawBitmap(bitmap, 0f, 0f, null);

            //step 4 清除多余操作
            mPaint.setXfermode(null);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 获取内容偏移值
     *
     * @param textWidth   text width
     * @param textCenterX x
     * @param columnDp    间距
     * @param contentLeft 内容是居左
     */
    private float getOffsetX(float textWidth, float textCenterX, float columnDp, boolean contentLeft) {
        // The content width is icon width + spacing + text width, with the text width taken as
        // twice its bounds center. Leftward content subtracts the spacing as well, which positions
        // the text after the icon.
        float columnPx = DensityUtil.dp2px(mContext, columnDp);
        float contentWidth = textWidth + columnPx + textCenterX * 2;
        float x;
        if (contentLeft) {
            x = contentWidth / 2 - textWidth - columnPx;
        } else {
            x = contentWidth / 2 - textWidth;
        }
        return x;
    }

    private String getText(int state) {
        String text;
        switch (state) {
            case STATE_DEFAULT:
                text = "提   交";
                break;
            case STATE_DOWNLOADING:
                if (mType == 0) {
                    text = "提交中" + mProgress + "% 请稍等...";
                } else {
                    text = "保存中" + mProgress + "% 请稍等...";
                }
                break;
            case STATE_DOWNLOAD_FINISH:
            default:
                text = "完   成";
                break;
        }
        return text;
    }

    private void init() {
        // A fixed max of 100 keeps the base progress, mProgress and the fill width formula all in
        // percent.
        setIndeterminate(false);
        setIndeterminateDrawable(ContextCompat.getDrawable(mContext, android.R.drawable.progress_indeterminate_horizontal));
        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progressbar_my_bg));
        setMax(100);

        mPaint = new Paint();
        mPaint.setDither(true); //降低失真度
        mPaint.setAntiAlias(true); //抗锯齿
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextAlign(Paint.Align.LEFT);

        // Starting size; initForState overrides it on every draw.
        mPaint.setTextSize(DensityUtil.sp2px(mContext, 15));
        mPaint.setTypeface(Typeface.MONOSPACE);

        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    private void initForState(int state) {
        switch (state) {
            case STATE_DEFAULT:
                // A full bar at the default state makes the white label and filled track
                // consistent with the SRC_IN recolor.
                setProgress(100); //默认展现为完满状态,考虑到Xfermode
                mPaint.setColor(Color.WHITE);
                mPaint.setTextSize(DensityUtil.sp2px(mContext, 15));
                break;

            case STATE_DOWNLOADING:
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.color_46A0FA));
                mPaint.setTextSize(DensityUtil.sp2px(mContext, 12));
                break;

            case STATE_DOWNLOAD_FINISH:
                setProgress(100); //默认展现为完满状态,考虑到Xfermode
                mPaint.setColor(Color.WHITE);
                mPaint.setTextSize(DensityUtil.sp2px(mContext, 12));
                break;

            default:
                break;
        }
    }

    public int getmState() {
        return mState;
    }

    /**
     * Only the state is stored; the label text and colors are worked out on the next draw.
     */
    public synchronized void setState(int state) {
        mState = state;
        invalidate();
    }

    /**
     * Updates the bar through the base method and stores the percent and wording for the label.
     * The one-argument calls in initForState leave mProgress unchanged.
     */
    public synchronized void setProgress(int progress, int type) {
        super.setProgress(progress);
        mProgress = progress;
        mType = type;
    }
}
