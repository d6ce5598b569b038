// Stand-in for the ad SDK's internal ThirdPartyBannerATView: a mixed native ad shown as a banner, the
// network's media view with a close button; it records which area a touch went down on.
package com.drarorex.basead.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarorex.basead.event.AdEventManager;
import com.drarorex.basead.mixad.click.ClickAreaTracker;
import com.drarorex.core.api.BaseAd;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;
import com.drarorex.core.common.view.ad.thirdparty.ThirdPartyAdView;

import java.util.Collections;

public class ThirdPartyBannerATView extends FrameLayout implements ThirdPartyAdView {
    private final ClickAreaTracker clickAreaTracker;

    public ThirdPartyBannerATView(Context context, BaseAd baseAd, AdConfig adConfig, DataInfo dataInfo,
                                  final AdEventManager.EventListener listener) {
        super(context);
        View mediaView = baseAd.getAdMediaView();
        if (mediaView != null) {
            addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        ImageView closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClosed();
            }
        });
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        clickAreaTracker = new ClickAreaTracker.Builder().setClickViews(Collections.singletonList(mediaView)).build();
    }

    public int getClickedArea() {
        return clickAreaTracker.getClickArea();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        clickAreaTracker.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
