// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its guide-to-click animation
// player. The guide animation is the SDK's and is not rebuilt.
package com.drarorex.basead.ui.animplayerview;

import android.content.Context;

public class GuideToClickAnimPlayerView extends BaseAnimPlayerView {

    public GuideToClickAnimPlayerView(Context context) {
        super(context);
    }
}
