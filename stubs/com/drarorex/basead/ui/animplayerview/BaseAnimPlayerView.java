// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the base of its animation
// players, which take a video player's place and show the offer's main image instead of its video.
package com.drarorex.basead.ui.animplayerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;

import java.util.List;

public class BaseAnimPlayerView extends BasePlayerView {

    public BaseAnimPlayerView(Context context) {
        super(context);
    }

    public BaseAnimPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Plays no video: keeps the offer's main image as the resource. */
    @Override
    public void init(DataInfo offer, AdConfig config, boolean mute, List<Bitmap> bitmaps) {
        resourceUrl = offer != null ? offer.imageUrl : null;
    }
}
