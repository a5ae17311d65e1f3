/*
 * Draws a half-transparent black disc with a white ring that grows clockwise from the top as a
 * linear animation runs from 0 to 1. The animation only stores progress, which onDraw reads. Set
 * the duration before startAnimation, since an Animation's duration defaults to zero and it would
 * end at once.
 */
package cn.telmelia.sdk.rendering.view.videoviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import cn.telmelia.sdk.utils.GraphicUtils;

/**
 * The skip countdown: a ring that fills over the animation's duration. Its animation listener
 * hears when the countdown ends.
 */
public class ProgressView extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final CountdownAnimation countdown = new CountdownAnimation();
    private float progress;

    public ProgressView(Context context, int sizeDp) {
        super(context);
        // The size is given in dp, scaled to pixels, and is only a minimum; layout may make the
        // view larger.
        int size = GraphicUtils.getScaledPixels(context, sizeDp);
        setMinimumWidth(size);
        setMinimumHeight(size);
        backgroundPaint.setColor(Color.argb(128, 0, 0, 0));
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(GraphicUtils.getScaledPixels(context, 3));
        countdown.setInterpolator(new LinearInterpolator());
    }

    public void setOnAnimationEndListener(Animation.AnimationListener listener) {
        countdown.setAnimationListener(listener);
    }

    public void setAnimationDuration(long durationMillis) {
        countdown.setDuration(durationMillis);
    }

    public void startAnimation() {
        startAnimation(countdown);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the bounds by half the stroke so the ring stays inside the view, for example a 6
        // px stroke on a 100 px view gives bounds from 3 to 97.
        float inset = progressPaint.getStrokeWidth() / 2;
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(arcBounds, backgroundPaint);
        // Starts at -90 degrees, the top, and sweeps 360 times progress, so progress 0.25 draws a
        // quarter ring ending at the right.
        canvas.drawArc(arcBounds, -90, 360 * progress, false, progressPaint);
    }

    private class CountdownAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            progress = interpolatedTime;
        }
    }
}
