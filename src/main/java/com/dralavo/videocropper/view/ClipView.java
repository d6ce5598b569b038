package com.dralavo.videocropper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame over the video: a rectangle of the size set by setClipSize, centred at first and
 * moved by dragging.
 */
public class ClipView extends View {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Rect clipRect = new Rect();
    private int ratioMode;
    private float lastX;
    private float lastY;

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setClipStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setRatioMode(int mode) {
        ratioMode = mode;
    }

    public void setClipSize(int width, int height) {
        int w = getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width : getWidth();
        int h = getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height : getHeight();
        int left = Math.max((w - width) / 2, 0);
        int top = Math.max((h - height) / 2, 0);
        clipRect.set(left, top, left + width, top + height);
        invalidate();
    }

    public Rect getClipRect() {
        return new Rect(clipRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), clipRect.top, shadePaint);
        canvas.drawRect(0, clipRect.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, clipRect.top, clipRect.left, clipRect.bottom, shadePaint);
        canvas.drawRect(clipRect.right, clipRect.top, getWidth(), clipRect.bottom, shadePaint);
        canvas.drawRect(clipRect, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getX() - lastX);
                int dy = (int) (event.getY() - lastY);
                dx = Math.max(-clipRect.left, Math.min(dx, getWidth() - clipRect.right));
                dy = Math.max(-clipRect.top, Math.min(dy, getHeight() - clipRect.bottom));
                clipRect.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
