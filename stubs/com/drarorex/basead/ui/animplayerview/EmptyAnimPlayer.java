// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its animation player that
// shows nothing in the video player's place.
package com.drarorex.basead.ui.animplayerview;

import android.content.Context;

public class EmptyAnimPlayer extends BaseAnimPlayerView {

    public EmptyAnimPlayer(Context context) {
        super(context);
    }
}
