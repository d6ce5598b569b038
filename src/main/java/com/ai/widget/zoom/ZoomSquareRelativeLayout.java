/*
 * A ZoomRelativeLayout kept square by measuring its height from the width it is offered, and
 * otherwise identical to its parent, including the press-to-zoom behaviour.
 */
package com.ai.widget.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ZoomSquareRelativeLayout extends ZoomRelativeLayout {
    public ZoomSquareRelativeLayout(Context context) {
        super(context);
    }

    public ZoomSquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomSquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ZoomSquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The parent's height spec, both mode and size, is ignored; for a width spec of exactly 400,
     * the layout is measured as if the height were also exactly 400.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to equal the width, keeping the layout square
        super.onMeasure(
                widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(
                        View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY
                )
        );
    }
}
