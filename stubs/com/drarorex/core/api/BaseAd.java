// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the ad object of a network
// adapter.
package com.drarorex.core.api;

public abstract class BaseAd implements ITYThirdPartyMaterial {
    /** Video controls; the placeholder ads of this stand-in have no video. */
    public void pauseVideo() {
    }

    public void resumeVideo() {
    }

    public void setVideoMute(boolean mute) {
    }
}
