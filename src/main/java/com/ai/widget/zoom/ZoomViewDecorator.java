/*
 * Gives any View that implements Host a press-driven depth effect, using a Matrix built from a
 * Camera that the view's drawing is routed through. Touch down starts a Scroller animation towards
 * maxDepth, and release or cancel starts one back to zero. The host's computeScroll must call
 * updateScroll, which copies the scroller's x into scrollX, rebuilds the matrix and invalidates
 * until the animation ends. The host's draw must call draw, and superDraw and superOnTouchEvent
 * must reach the superclass.
 */
package com.ai.widget.zoom;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

public class ZoomViewDecorator {

    /**
     * Implemented by the decorated view to give access to its superclass drawing and touch handling.
     */
    public interface Host {
        void superDraw(Canvas canvas);

        boolean superOnTouchEvent(MotionEvent event);
    }

    public Camera camera;
    public int centerX;
    public int centerY;
    public boolean centerSet;
    public final Host host;
    public Matrix matrix;
    public int maxDepth = 50;
    public Scroller scroller;
    // Current depth; the scroller's x coordinate is used to animate it
    public int scrollX;

    public ZoomViewDecorator(Host host) {
        // The host is cast to View throughout, so a host that is not a View is refused at once.
        if (!View.class.isInstance(host)) {
            throw new IllegalArgumentException(
                    "view is not a View - -b, you know what I mean, don't you?"
            );
        }
        this.centerSet = false;
        this.host = host;
        // View groups normally skip their own draw; clearing this flag makes the overridden draw
        // run.
        getView().setWillNotDraw(false);
        camera = new Camera();
        matrix = new Matrix();
        scroller = new Scroller(getView().getContext(), new OvershootInterpolator());
    }

    public final void applyDepth(float depth) {
        final Camera camera = this.camera;
        final Matrix matrix = this.matrix;
        camera.save();
        camera.translate(0, 0, depth);
        camera.getMatrix(matrix);
        camera.restore();
        // Camera projects around the origin, so shifting by the centre before and back after makes
        // the depth change close in on centerX, centerY rather than the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    public final View getView() {
        return (View) host;
    }

    public void updateScroll() {
        if (scroller.computeScrollOffset()) {
            scrollX = scroller.getCurrX();
            applyDepth(scrollX);
            getView().invalidate();
        }
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        host.superDraw(canvas);
        canvas.restore();
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Once setZoomCenter has been called, later size changes keep that point; otherwise a 300
        // by 200 view is centred at 150, 100.
        if (!centerSet) {
            centerX = w / 2;
            centerY = h / 2;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                zoomOut();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                zoomIn();
        }
        return host.superOnTouchEvent(event);
    }

    public void setMaxDepth(int maxDepth) {
        // The bounds are inclusive, so 0 and 1000 are accepted; the new value only affects the
        // next zoomOut.
        if (maxDepth > 1000 || maxDepth < 0) {
            throw new IllegalArgumentException("don't do this...");
        }
        this.maxDepth = maxDepth;
    }

    public void setZoomCenter(int x, int y) {
        centerSet = true;
        centerX = x;
        centerY = y;
    }

    public void zoomIn() {
        // Animates from the current depth back to zero, for example from 50 with a dx of -50; the
        // overshoot interpolator can carry it briefly past zero before it settles.
        scroller.startScroll(scrollX, 0, 0 - scrollX, 0);
        getView().invalidate();
    }

    public void zoomOut() {
        // Starting from scrollX rather than zero lets a press that interrupts a zoom-in continue
        // smoothly; for example, from 20 with the default 50, dx is 30.
        scroller.startScroll(scrollX, 0, maxDepth - scrollX, 0);
        getView().invalidate();
    }
}
