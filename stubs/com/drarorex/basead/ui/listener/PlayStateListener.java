// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the listener of an ad video's
// length and play events.
package com.drarorex.basead.ui.listener;

public interface PlayStateListener {
    void onVideoDuration(long duration);

    void onPlayEvent(int action);
}
