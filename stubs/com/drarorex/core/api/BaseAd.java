// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the ad object of a network
// adapter. A network's subclass hands in its media view, container, type and video times; the base
// takes the clicks on the views it is given and reports them, and the first registration as the
// impression, to the native event listener.
package com.drarorex.core.api;

import android.view.View;
import android.view.ViewGroup;

import com.drarorex.basead.mixad.click.ClickConfig;
import com.drarorex.core.common.listener.NativeEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAd implements ITYThirdPartyMaterial {
    protected NativeEventListener nativeEventListener;
    private final List<View> clickViews = new ArrayList<>();
    private boolean impressed;

    /** Video controls; the placeholder ads of this stand-in have no video. */
    public void pauseVideo() {
    }

    public void resumeVideo() {
    }

    public void setVideoMute(boolean mute) {
    }

    public void setNativeEventListener(NativeEventListener listener) {
        this.nativeEventListener = listener;
    }

    public View getAdMediaView() {
        return null;
    }

    public ViewGroup getCustomAdContainer() {
        return null;
    }

    /** "1" for a video ad. */
    public String getAdType() {
        return null;
    }

    /** In seconds. */
    public double getVideoDuration() {
        return 0;
    }

    /** In seconds. */
    public double getVideoProgress() {
        return 0;
    }

    public void registerListener(View adView, List<View> views, ClickConfig config) {
        for (View view : views) {
            clickViews.add(view);
            view.setOnClickListener(v -> {
                if (nativeEventListener != null) {
                    nativeEventListener.onAdClicked(v);
                }
            });
        }
        if (!impressed && nativeEventListener != null) {
            impressed = true;
            nativeEventListener.onAdImpressed();
        }
    }

    public void clear(View adView) {
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews.clear();
    }

    public void destroy() {
        nativeEventListener = null;
    }
}
