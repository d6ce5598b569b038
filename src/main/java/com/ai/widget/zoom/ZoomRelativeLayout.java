/*
 * A RelativeLayout with the same pressed-depth effect, built the same way around a
 * ZoomViewDecorator that each constructor creates. The decorator draws the layout through a camera
 * matrix and reaches RelativeLayout's own drawing and touch handling through the two super
 * callbacks. computeScroll drives the zoom animation one frame at a time, and onSizeChanged sets
 * the zoom centre to the middle unless a centre was already chosen. The public zoom and depth
 * methods only forward to the decorator.
 */
package com.ai.widget.zoom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The follow methods should not be overrode:
 * <ul>
 * <li>draw(Canvas canvas)</li>
 * <li>onTouchEvent(MotionEvent event)</li>
 * </ul>
 */
public class ZoomRelativeLayout extends RelativeLayout implements ZoomViewDecorator.Host {

    private final ZoomViewDecorator mZoomViewDecorator;

    public ZoomRelativeLayout(Context context) {
        super(context);
        mZoomViewDecorator = new ZoomViewDecorator(this);
    }

    public ZoomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mZoomViewDecorator = new ZoomViewDecorator(this);
    }

    public ZoomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mZoomViewDecorator = new ZoomViewDecorator(this);
    }

    @TargetApi(21)
    public ZoomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mZoomViewDecorator = new ZoomViewDecorator(this);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The decorator reads its Scroller here; each frame with motion left updates the depth and
        // invalidates, so drawing continues until the animation ends.
        mZoomViewDecorator.updateScroll();
    }

    @Override
    public void draw(Canvas canvas) {
        // The decorator wraps the real drawing in its matrix and calls superDraw itself, so
        // calling super.draw here as well would draw the content twice.
        mZoomViewDecorator.draw(canvas);
    }

    public int getMaxDepth() {
        return mZoomViewDecorator.getMaxDepth();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mZoomViewDecorator.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // A down event starts the zoom out, and an up, cancel or outside event starts the zoom
        // back in, before normal RelativeLayout handling runs.
        return mZoomViewDecorator.onTouchEvent(event);
    }

    public void setMaxDepth(int maxDepth) {
        mZoomViewDecorator.setMaxDepth(maxDepth);
    }

    public void setZoomCenter(int x, int y) {
        mZoomViewDecorator.setZoomCenter(x, y);
    }

    @Override
    public void superDraw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean superOnTouchEvent(MotionEvent event) {
        // Goes straight to RelativeLayout so the decorator's own call cannot loop back through
        // onTouchEvent.
        return super.onTouchEvent(event);
    }

    public void zoomIn() {
        mZoomViewDecorator.zoomIn();
    }

    public void zoomOut() {
        mZoomViewDecorator.zoomOut();
    }
}
