// Stand-in for SmartRefreshLayout 1.x (not served): a pull-to-refresh layout. See README.
package com.scwang.smartrefresh.layout.internal;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/** A spinner of 12 spokes in one colour, turning while started. */
public class ProgressDrawable extends Drawable {

    private static final int SPOKES = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofInt(0, SPOKES);
    private int color = Color.GRAY;
    private int alpha = 255;
    private int head;

    public ProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue() % SPOKES;
                if (value != head) {
                    head = value;
                    invalidateSelf();
                }
            }
        });
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stop() {
        animator.cancel();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        paint.setStrokeWidth(radius / 6);
        canvas.save();
        canvas.rotate(head * 360f / SPOKES, cx, cy);
        for (int i = 0; i < SPOKES; i++) {
            // 越靠近头部越不透明
            int a = Color.alpha(color) * alpha / 255 * (i + 1) / SPOKES;
            paint.setColor(Color.argb(a, Color.red(color), Color.green(color), Color.blue(color)));
            canvas.rotate(360f / SPOKES, cx, cy);
            canvas.drawLine(cx, cy - radius * 0.5f, cx, cy - radius * 0.9f, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (20 * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public int getIntrinsicHeight() {
        return getIntrinsicWidth();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
