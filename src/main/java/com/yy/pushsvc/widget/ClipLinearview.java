package com.yy.pushsvc.widget;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import com.yy.pushsvc.util.ScreenUtil;

/**
 * A lock-screen page: a vertical layout clipped to rounded corners.
 */
public class ClipLinearview extends LinearLayout {
    public ClipLinearview(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ScreenUtil.dpToPx(8));
            }
        });
        setClipToOutline(true);
    }
}
