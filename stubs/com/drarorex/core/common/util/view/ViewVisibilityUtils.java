// Stand-in for the ad SDK's internal ViewVisibilityUtils: whether an ad view is really seen on screen.
package com.drarorex.core.common.util.view;

import android.graphics.Rect;
import android.view.View;

public final class ViewVisibilityUtils {
    private ViewVisibilityUtils() {
    }

    public static final class VisibleAreaChecker {
        private final Rect viewRect = new Rect();
        private final Rect containerRect = new Rect();

        /**
         * True when the view is shown and at least {@code minPercent}% of its area, and more than
         * {@code minPixels} pixels, lie on screen inside the container.
         */
        public boolean isViewVisible(View container, View view, int minPercent, int minPixels) {
            if (!view.isShown() || !container.isShown()
                    || !view.getGlobalVisibleRect(viewRect) || !container.getGlobalVisibleRect(containerRect)
                    || !viewRect.intersect(containerRect)) {
                return false;
            }
            long visible = (long) viewRect.width() * viewRect.height();
            long total = (long) view.getWidth() * view.getHeight();
            return total > 0 && visible > minPixels && visible * 100 >= total * minPercent;
        }
    }
}
