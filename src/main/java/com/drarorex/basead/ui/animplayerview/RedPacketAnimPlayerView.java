/*
 * Hosts a RedPacketAnimatorView inside the base player and forwards start, pause, stop and release
 * to it. The bitmap list given to init is kept and handed to the animator when the content view is
 * built. releaseAnim recycles those bitmaps and drops the animator, after which the other controls
 * do nothing.
 */
package com.drarorex.basead.ui.animplayerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drarorex.basead.ui.animplayerview.redpacket.RedPacketAnimatorView;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;
import com.drarorex.core.common.util.ResourceUtils;

import java.util.List;

public class RedPacketAnimPlayerView extends BaseMainAnimPlayerView {

    private RedPacketAnimatorView animatorView;
    /**
     * Frames received in init; this view recycles them on release, so a caller must not draw them
     * after that.
     */
    private List<Bitmap> bitmaps;

    public RedPacketAnimPlayerView(Context context) {
        this(context, null);
    }

    public RedPacketAnimPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPacketAnimPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // In landscape the animator is as wide as the screen height and centered
    private ViewGroup.LayoutParams createLayoutParams() {
        ViewGroup.LayoutParams layoutParams;
        if (ResourceUtils.isLandscape(getContext())) {
            // Example: with display metrics 2400 wide and 1080 high, the animator is 1080 wide and
            // full height, leaving 660 pixels free on each side.
            layoutParams = new RelativeLayout.LayoutParams(getContext().getResources().getDisplayMetrics().heightPixels, ViewGroup.LayoutParams.MATCH_PARENT);
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            // Portrait fills the parent on both axes with plain layout params, so no centering
            // rule is needed.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return layoutParams;
    }

    @Override
    public final void initContentView(Context context) {
        super.initContentView(context);
        animatorView = new RedPacketAnimatorView(context);
        ViewGroup.LayoutParams layoutParams = createLayoutParams();
        animatorView.setLayoutParams(layoutParams);
        // Passes whatever init stored; if this runs before init has set the list, the animator
        // gets null.
        animatorView.setBitmapResources(bitmaps);
        addView(animatorView);
    }

    @Override
    public final void startAnim() {
        // The animator is null before initContentView and after releaseAnim, so control calls made
        // then are ignored.
        if (animatorView != null) {
            animatorView.start();
        }
    }

    @Override
    public final void pauseAnim() {
        if (animatorView != null) {
            animatorView.pause();
        }
    }

    @Override
    public final void stopAnim() {
        if (animatorView != null) {
            animatorView.stop();
        }
    }

    @Override
    public final void releaseAnim() {
        if (animatorView != null) {
            animatorView.release();
            // Cleared so later start, pause or stop calls are skipped and a second release does
            // not reach the animator again.
            animatorView = null;
        }

        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                // Null entries and bitmaps that are already recycled are skipped, which keeps a
                // repeated release harmless since the list itself is not cleared.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    public void init(DataInfo resourceModel, AdConfig videoPlayConfig, boolean isReadyOfFrames, List<Bitmap> bitmaps) {
        // Stored before calling the superclass so the list is already in place if that call leads
        // to building the content view.
        this.bitmaps = bitmaps;
        super.init(resourceModel, videoPlayConfig, isReadyOfFrames, bitmaps);
    }
}
