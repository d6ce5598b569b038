// Stand-in for the ad SDK's internal ThirdPartySplashATView: a mixed native ad shown as a splash, the
// network's media view filling it; unless told not to count down, it closes after five seconds.
package com.drarorex.basead.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.drarorex.basead.event.AdEventManager;
import com.drarorex.core.api.BaseAd;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;
import com.drarorex.core.common.view.ad.thirdparty.ThirdPartyAdView;

public class ThirdPartySplashATView extends FrameLayout implements ThirdPartyAdView {
    private static final long COUNTDOWN_MS = 5000;
    private final AdEventManager.EventListener listener;
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            listener.onAdClosed();
        }
    };
    private boolean dontCountDown;

    public ThirdPartySplashATView(Context context, AdConfig adConfig, DataInfo dataInfo, AdEventManager.EventListener listener,
                                  String placementId, BaseAd baseAd) {
        super(context);
        this.listener = listener;
        View mediaView = baseAd.getAdMediaView();
        if (mediaView != null) {
            addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setDontCountDown(boolean dontCountDown) {
        this.dontCountDown = dontCountDown;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!dontCountDown) {
            postDelayed(close, COUNTDOWN_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(close);
        super.onDetachedFromWindow();
    }
}
