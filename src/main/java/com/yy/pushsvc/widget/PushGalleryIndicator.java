package com.yy.pushsvc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator of the lock-screen pager: a dim track with a bright bar of one page's width,
 * moved along as the pages scroll.
 */
public class PushGalleryIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorWidth;
    private float indicatorTranslationX;

    public PushGalleryIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    public int getIndicatorWidth() {
        return indicatorWidth;
    }

    public void setIndicatorTranslationX(float x) {
        indicatorTranslationX = x;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        paint.setColor(0x66FFFFFF);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(indicatorTranslationX, 0, indicatorTranslationX + indicatorWidth, getHeight(), r, r, paint);
    }
}
