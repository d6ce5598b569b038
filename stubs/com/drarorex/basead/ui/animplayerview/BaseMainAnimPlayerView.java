// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the base of its ad
// animation players, a RelativeLayout whose subclass builds the content view when init() is called
// and drives its animation.
package com.drarorex.basead.ui.animplayerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;

import java.util.List;

public abstract class BaseMainAnimPlayerView extends RelativeLayout {

    public BaseMainAnimPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Builds the content view for this offer's frames. */
    public void init(DataInfo resourceModel, AdConfig videoPlayConfig, boolean isReadyOfFrames, List<Bitmap> bitmaps) {
        initContentView(getContext());
    }

    /** Clears any earlier content; the subclass adds its own after this. */
    public void initContentView(Context context) {
        removeAllViews();
    }

    public abstract void startAnim();

    public abstract void pauseAnim();

    public abstract void stopAnim();

    public abstract void releaseAnim();
}
