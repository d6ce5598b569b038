/*
 * Text view whose marquee keeps scrolling: it reports itself focused whenever isMarquee is true,
 * passes on only focus gains, and ignores window focus loss. Long clicks are swallowed by a
 * listener that returns true, and a Throwable thrown during performLongClick is logged and
 * reported as false. While isInterceptTouch is false, touches are refused.
 */
package com.yy.bi.videoeditor.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import tv.athena.klog.api.KLog;

public class VeMarqueeTextView extends AppCompatTextView {

    private static final String TAG = "MarqueeTextView";

    private boolean isMarquee = true;
    private boolean isInterceptTouch = true;

    public VeMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Returning true marks each long click as handled, so nothing further happens.
        setOnLongClickListener(VeMarqueeTextView::consumeLongClick);
    }

    @Override
    public boolean isFocused() {
        return isMarquee;
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focus loss is never passed to super, so the marquee state from the last focus gain
        // stays.
        if (focused) {
            // 只处理获得焦点，失去焦点时跑马灯不停止
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isInterceptTouch) return false;
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

    @Override
    public boolean performLongClick() {
        try {
            return super.performLongClick();
        } catch (Throwable e) {
            KLog.e(TAG, "performLongClick", e);
        }
        return false;
    }

    public static boolean consumeLongClick(View view) {
        return true;
    }
}
