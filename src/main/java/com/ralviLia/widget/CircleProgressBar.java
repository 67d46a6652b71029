/*
 * Shows a ring drawable whose progress is a fraction from 0 to 1, and can animate it from 0 to 1
 * over mDuration milliseconds. An ObjectAnimator drives the drawable's "progress" property and
 * reports start, end and cancel to an optional listener. setMax sets the scale between caller
 * units and the fraction: setProgress divides by it and getProgress multiplies by it.
 * currentAnimation is created lazily by startAnimation and discarded by stopAnimation.
 */
package com.ralviLia.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.asdagsfgdfg.qwewerert.R;

public class CircleProgressBar extends ImageView {

    public interface OnProgressStatesListener {
        void onStart();

        void onEnd();

        void onCancel();
    }

    public CircularProgressDrawable drawable;

    /**
     * Null while idle; built by prepareAnimation and cleared by stopAnimation.
     */
    public Animator currentAnimation;

    public int mDuration;

    public int mMaxProgress;

    public OnProgressStatesListener mListener;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        drawable = new CircularProgressDrawable.Builder()
                .setRingWidth(getResources().getDimensionPixelSize(R.dimen.circle_progress_ring_size))
                .setCap(Paint.Cap.ROUND)
                .setRingColor(getResources().getColor(R.color.color_4EFFF0))
                .create();
        setImageDrawable(drawable);
    }

    /**
     * Always resets the ring to empty, but reuses an existing animator, which keeps the duration
     * it was built with.
     */
    private void prepareAnimation() {
        drawable.setProgress(0);
        if (currentAnimation != null) {
            return;
        }
        // The property name must match the drawable's float progress setter, which the animator
        // calls on each frame.
        currentAnimation = ObjectAnimator.ofFloat(drawable, "progress", 0f, 1f);
        currentAnimation.setDuration(mDuration);
        currentAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the animator and empties the ring before onEnd runs, so the listener sees
                // getProgress return 0.
                stopAnimation();
                if (mListener != null) {
                    mListener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public OnProgressStatesListener getListener() {
        return mListener;
    }

    /**
     * Scales the fraction back to caller units: with setMax(200) and a fraction of 0.25 this
     * returns 50.
     */
    public float getProgress() {
        return drawable.getProgress() * mMaxProgress;
    }

    public boolean isRunning() {
        return currentAnimation == null ? false : currentAnimation.isRunning();
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setMax(int maxProgress) {
        this.mMaxProgress = maxProgress;
    }

    public void setOnProgressStatesListener(OnProgressStatesListener listener) {
        this.mListener = listener;
    }

    /**
     * With setMax(200), setProgress(50) sets the fraction to 0.25; a max of 0 or less always gives
     * 0.
     */
    public void setProgress(float progress) {
        float value = 0;
        if (mMaxProgress > 0) {
            value = progress / mMaxProgress;
        }
        drawable.setProgress(value);
    }

    public void startAnimation() {
        prepareAnimation();
        currentAnimation.start();
    }

    /**
     * Does nothing when idle; otherwise it cancels and drops the animator so the next start builds
     * a new one with the current duration.
     */
    public void stopAnimation() {
        if (currentAnimation != null) {
            currentAnimation.cancel();
            currentAnimation = null;
            drawable.setProgress(0);
        }
    }
}
