/*
 * A FrameLayout whose content is pushed back in depth while it is pressed and eases back on
 * release. The effect lives in a ZoomViewDecorator, which every constructor creates. Drawing and
 * touch events are handed to the decorator, which calls back through superDraw and
 * superOnTouchEvent to reach FrameLayout's own code. computeScroll advances the decorator's
 * animation on each frame, and onSizeChanged lets it choose a default centre.
 */
package com.ai.widget.zoom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ZoomFrameLayout extends FrameLayout implements ZoomViewDecorator.Host {

    private final ZoomViewDecorator mZoomViewDecorator;

    public ZoomFrameLayout(Context context) {
        super(context);
        mZoomViewDecorator = new ZoomViewDecorator(this);
    }

    public ZoomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mZoomViewDecorator = new ZoomViewDecorator(this);
    }

    public ZoomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mZoomViewDecorator = new ZoomViewDecorator(this);
    }

    @TargetApi(21)
    public ZoomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mZoomViewDecorator = new ZoomViewDecorator(this);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs after the superclass scroll work; while the decorator's scroller is still moving,
        // it rebuilds the depth matrix and invalidates, which brings computeScroll round again.
        mZoomViewDecorator.updateScroll();
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw is deliberately not called here; the decorator calls superDraw itself between
        // save and restore, so the children are drawn through its matrix.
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
        // Every touch first starts a zoom animation, and the result FrameLayout itself would give
        // is then returned unchanged.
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
        // Callback for the decorator; it must reach FrameLayout.draw directly, since calling draw
        // would go back into the decorator and recurse.
        super.draw(canvas);
    }

    @Override
    public boolean superOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void zoomIn() {
        mZoomViewDecorator.zoomIn();
    }

    public void zoomOut() {
        mZoomViewDecorator.zoomOut();
    }
}
