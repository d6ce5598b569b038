package ui.spinner;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

import androidx.annotation.NonNull;

/**
 * Draws a loading spinner of twelve rounded bars arranged around the center of the bounds and
 * turns it in 30-degree jumps. start registers this drawable as an update listener on an endlessly
 * repeating ValueAnimator. Each update snaps the animated value to a multiple of 30, stores it in
 * angle and calls invalidateSelf, which leads draw to rotate the whole pattern by that angle. The
 * bar shape is a Path cached per bounds size and rebuilt only when the width or height changes.
 */
public class SpinnerDrawable extends ColoredDrawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    private static final float SEGMENT_ANGLE = 30.0f;
    public int angle;
    public ValueAnimator animator;
    public int cachedHeight;
    public int cachedWidth;
    public Path spinPath;

    public SpinnerDrawable() {
        super();
        this.cachedWidth = 0;
        this.cachedHeight = 0;
        this.angle = 0;
        this.spinPath = new Path();
        // Linear (null interpolator) run from 30 to 3600, or ten turns, over 10 s, restarting
        // forever; 3570 degrees in 10000 ms gives one 30-degree step about every 84 ms.
        this.animator = ValueAnimator.ofInt(30, 3600);
        this.animator.setDuration(10000L);
        this.animator.setInterpolator(null);
        this.animator.setRepeatCount(-1);
        this.animator.setRepeatMode(1);
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // Bar half-thickness is width/22, at least 1 px. For width 220 it is 10, so two end
        // circles of radius 10 at x=170 and x=210, joined by a rectangle, span x=160 to 220,
        // centered vertically.
        float max = Math.max(1.0f, width / 22.0f);
        // The cached size starts at 0 by 0, so the first non-empty bounds build the path.
        if (this.cachedWidth != width || this.cachedHeight != height) {
            this.spinPath.reset();
            this.spinPath.addCircle(width - max, height / 2.0f, max, Path.Direction.CW);
            this.spinPath.addRect(width - (5.0f * max), (height / 2.0f) - max, width - max, (height / 2.0f) + max, Path.Direction.CW);
            this.spinPath.addCircle(width - (max * 5.0f), height / 2.0f, max, Path.Direction.CW);
            this.cachedWidth = width;
            this.cachedHeight = height;
        }
        canvas.save();
        canvas.rotate(this.angle, width / 2.0f, height / 2.0f);
        // Each pass rotates a further 30 degrees before drawing, so the twelve bars cover a full
        // circle. Alpha rises by 17 per bar from 85, giving the fading tail.
        for (int i = 0; i < 12; i++) {
            this.paint.setAlpha((i + 5) * 17);
            canvas.rotate(SEGMENT_ANGLE, width / 2.0f, height / 2.0f);
            canvas.drawPath(this.spinPath, this.paint);
        }
        canvas.restore();
    }

    @Override // android.graphics.drawable.Animatable
    public void start() {
        // The guard keeps the listener from being added twice while the animator runs.
        if (!this.animator.isRunning()) {
            this.animator.addUpdateListener(this);
            this.animator.start();
        }
    }

    @Override // android.graphics.drawable.Animatable
    public void stop() {
        if (this.animator.isRunning()) {
            // Listeners are removed before cancel so that no further update changes angle; start
            // adds this listener again.
            this.animator.removeAllListeners();
            this.animator.removeAllUpdateListeners();
            this.animator.cancel();
        }
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Integer division snaps the value to 30-degree steps to match the bar spacing; for
        // example, 47 becomes 30 and 95 becomes 90.
        this.angle = (((Integer) valueAnimator.getAnimatedValue()).intValue() / 30) * 30;
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Animatable
    public boolean isRunning() {
        return this.animator.isRunning();
    }
}
