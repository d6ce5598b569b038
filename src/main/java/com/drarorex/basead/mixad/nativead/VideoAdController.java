/*
 * Video controller that forwards pause, resume and mute to one BaseAd, and does nothing for each
 * when the ad is null, as it is for an info built from a null ad source.
 */
package com.drarorex.basead.mixad.nativead;

import com.drarorex.core.api.BaseAd;
import com.drarorex.core.api.TYNativeAdInfo;

public final class VideoAdController implements TYNativeAdInfo.AdController {
    private BaseAd ad;

    public VideoAdController(BaseAd ad) {
        this.ad = ad;
    }

    @Override
    public final void pauseVideo() {
        if (ad != null) {
            ad.pauseVideo();
        }
    }

    @Override
    public final void resumeVideo() {
        if (ad != null) {
            ad.resumeVideo();
        }
    }

    @Override
    public final void setVideoMute(boolean mute) {
        if (ad != null) {
            ad.setVideoMute(mute);
        }
    }
}
