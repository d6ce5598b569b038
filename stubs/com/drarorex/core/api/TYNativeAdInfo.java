// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): a native ad's info and its
// video controls.
package com.drarorex.core.api;

public interface TYNativeAdInfo {
    interface AdController {
        void pauseVideo();

        void resumeVideo();

        void setVideoMute(boolean mute);
    }

    /** What the app prepared for rendering the ad (its views). */
    class AdPrepareInfo {
    }
}
