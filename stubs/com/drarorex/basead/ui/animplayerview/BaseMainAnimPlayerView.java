// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the base of its ad animation
// players around the main image, whose subclass builds the content view when init() is called and
// drives its animation from the player's start, pause, stop and release.
package com.drarorex.basead.ui.animplayerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.drarorex.basead.error.ErrorInfo;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;

import java.util.List;

public abstract class BaseMainAnimPlayerView extends BaseAnimPlayerView {

    public BaseMainAnimPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Builds the content view for this offer's main image and frames. */
    @Override
    public void init(DataInfo resourceModel, AdConfig videoPlayConfig, boolean isReadyOfFrames, List<Bitmap> bitmaps) {
        super.init(resourceModel, videoPlayConfig, isReadyOfFrames, bitmaps);
        initContentView(getContext());
    }

    /** Clears any earlier content; the subclass adds its own after this. */
    public void initContentView(Context context) {
        removeAllViews();
    }

    /** Tells the player's listener that the animation could not be shown. */
    protected void onAnimFail(ErrorInfo error) {
        if (listener != null) {
            listener.onVideoError(error);
        }
    }

    @Override
    public void start() {
        startAnim();
    }

    @Override
    public void pause() {
        pauseAnim();
    }

    @Override
    public void stop() {
        stopAnim();
    }

    @Override
    public void release() {
        releaseAnim();
    }

    public abstract void startAnim();

    public abstract void pauseAnim();

    public abstract void stopAnim();

    public abstract void releaseAnim();
}
