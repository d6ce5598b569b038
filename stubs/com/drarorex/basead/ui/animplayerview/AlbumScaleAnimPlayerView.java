// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its album-scale animation
// player. The album animation is the SDK's and is not rebuilt.
package com.drarorex.basead.ui.animplayerview;

import android.content.Context;

public class AlbumScaleAnimPlayerView extends BaseAnimPlayerView {

    public AlbumScaleAnimPlayerView(Context context) {
        super(context);
    }
}
