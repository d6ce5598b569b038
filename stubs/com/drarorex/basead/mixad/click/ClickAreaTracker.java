// Stand-in for the ad SDK's internal ClickAreaTracker: records which part of an ad view a touch went down on,
// so the click that follows can be reported with its area.
package com.drarorex.basead.mixad.click;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ClickAreaTracker {
    public static final int DEFAULT_CLICK_AREA = 0;
    public static final int AREA_TITLE = 1;
    public static final int AREA_DESC = 2;
    public static final int AREA_CTA = 3;
    public static final int AREA_CONTENT = 4;

    private final List<View> clickViews;
    private final View titleView;
    private final View descView;
    private final View ctaView;
    private int clickArea = DEFAULT_CLICK_AREA;

    private ClickAreaTracker(Builder builder) {
        clickViews = builder.clickViews;
        titleView = builder.titleView;
        descView = builder.descView;
        ctaView = builder.ctaView;
    }

    public int getClickArea() {
        return clickArea;
    }

    public void onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (contains(titleView, x, y)) {
            clickArea = AREA_TITLE;
        } else if (contains(descView, x, y)) {
            clickArea = AREA_DESC;
        } else if (contains(ctaView, x, y)) {
            clickArea = AREA_CTA;
        } else {
            clickArea = DEFAULT_CLICK_AREA;
            for (View view : clickViews) {
                if (contains(view, x, y)) {
                    clickArea = AREA_CONTENT;
                    break;
                }
            }
        }
    }

    private static boolean contains(View view, int x, int y) {
        if (view == null || !view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.contains(x, y);
    }

    public static final class Builder {
        private final List<View> clickViews = new ArrayList<>();
        private View titleView;
        private View descView;
        private View ctaView;

        public Builder setClickViews(List<View> views) {
            for (View view : views) {
                if (view != null) {
                    clickViews.add(view);
                }
            }
            return this;
        }

        public Builder setTitleView(View view) {
            titleView = view;
            return this;
        }

        public Builder setDescView(View view) {
            descView = view;
            return this;
        }

        public Builder setCtaView(View view) {
            ctaView = view;
            return this;
        }

        public ClickAreaTracker build() {
            return new ClickAreaTracker(this);
        }
    }
}
