/*
 * Draws one stroked, anti-aliased circle that shrinks from half the view's width toward a smaller
 * radius over 480 ms. During the same time its stroke thins and its opacity rises and then falls.
 * onMeasure must run before the first startAnimations, because the radius animator captures
 * startRadius and endRadius when it is built. Three animators write radius, strokeWidth and
 * alphaRatio, but only the radius listener invalidates, so each redraw in onDraw uses whatever the
 * other two last stored.
 */
package free.vpn.unblockwebsite.rate.ratingstar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import free.vpn.unblockwebsite.R;
import androidx.core.content.ContextCompat;

public class CircleAnimation extends View {
    public ValueAnimator alphaAnimator;

    /**
     * Opacity factor from 0 to 1, scaled to a 0..255 paint alpha in onDraw.
     */
    public float alphaRatio;

    public int viewWidth;
    public int viewHeight;

    public Paint paint;

    /**
     * Current radius in pixels, written by the radius animator on each frame.
     */
    public float radius;

    public float strokeWidth;

    /**
     * Set in onMeasure, so it stays 0 until the view has been measured.
     */
    public float startRadius;

    public float endRadius;

    public ValueAnimator radiusAnimator;
    public ValueAnimator strokeAnimator;

    public CircleAnimation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ContextCompat.getColor(context, R.color.br_bg_dialog_equalizer));
    }

    private void updateRadius(ValueAnimator valueAnimator) {
        // Invalidating here is what makes the view redraw during the animation; the stroke and
        // alpha values set by the other listeners reach the screen on these redraws.
        radius = (float) valueAnimator.getAnimatedValue();
        invalidate();
    }

    private void updateStrokeWidth(ValueAnimator valueAnimator) {
        strokeWidth = (float) valueAnimator.getAnimatedValue();
    }

    // Fades in over the first 120 units, then fades out over the remaining 360.
    private void updateAlpha(ValueAnimator valueAnimator) {
        // The animator runs through keyframes 0, 120 and 480 spaced evenly in time, so the value
        // reaches 120 at half of the 480 ms and the fade-in and fade-out each take about 240 ms.
        // For example, a value of 60 gives 0.5, and a value of 300 gives 1 - 180/360 = 0.5.
        float animatedValue = (float) valueAnimator.getAnimatedValue();
        if (animatedValue <= 120) {
            alphaRatio = animatedValue / 120f;
        }
        if (animatedValue > 120) {
            alphaRatio = 1 - ((animatedValue - 120f) / 360f);
        }
    }

    public final void cancelAnimations() {
        if (radiusAnimator != null) {
            // end() jumps each animator to its final value, which leaves the circle at its end
            // radius, stroke width 3 and alpha ratio 0 (at 480: 1 - 360/360).
            radiusAnimator.end();
        }

        if (strokeAnimator != null) {
            strokeAnimator.end();
        }

        if (radiusAnimator != null) {
            alphaAnimator.end();
        }
    }

    public final void startAnimations() {
        // Animators are built only on the first call and reused afterwards, so later calls restart
        // the same animations with the radius range captured the first time.
        if (radiusAnimator == null) {
            radiusAnimator = ValueAnimator.ofFloat(startRadius, endRadius);
            radiusAnimator.setDuration(480);
            radiusAnimator.setInterpolator(new DecelerateInterpolator());
            radiusAnimator.addUpdateListener(animator -> updateRadius(animator));
            // Stroke width goes linearly from 6 to 3 pixels over the same 480 ms.
            strokeAnimator = ValueAnimator.ofFloat(6, 3);
            strokeAnimator.setDuration(480);
            strokeAnimator.setInterpolator(new LinearInterpolator());
            strokeAnimator.addUpdateListener(animator -> updateStrokeWidth(animator));

            alphaAnimator = ValueAnimator.ofFloat(0, 120, 480);
            alphaAnimator.setDuration(480);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            alphaAnimator.addUpdateListener(animator -> updateAlpha(animator));
        }
        radiusAnimator.start();
        strokeAnimator.start();
        alphaAnimator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha((int) (255 * alphaRatio));
        // The center sits in the middle horizontally and at two thirds of the height (height /
        // 1.5) vertically.
        canvas.drawCircle(viewWidth / 2, (float) (viewHeight / 1.5), radius, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a width of 320 gives a start radius of 160 and an end radius of (int) 50.0 =
        // 50, so the circle shrinks to 31.25% of its starting size; the int cast drops any
        // fraction of the end radius.
        startRadius = viewWidth / 2f;
        endRadius = (int) (startRadius * .3125f);
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
