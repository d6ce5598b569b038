// Stand-in for the ad SDK's internal ThirdPartySelfRenderScreenATView: shows the view that the app
// rendered itself for a mixed native ad; on init the network takes the clicks on it and the ad's
// events go to the mixed-ad listener.
package com.drarorex.basead.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.drarorex.basead.mixad.click.ClickConfig;
import com.drarorex.core.api.BaseAd;
import com.drarorex.core.api.TYNativeAdInfo;
import com.drarorex.core.common.base.BaseNativeEventListener;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;
import com.drarorex.core.common.mix.nativead.render.MixAdEventListener;
import com.drarorex.core.common.view.ad.thirdparty.ThirdPartyAdView;

import java.util.Collections;

public class ThirdPartySelfRenderScreenATView extends FrameLayout implements ThirdPartyAdView {
    private final AdConfig adConfig;
    private final BaseAd baseAd;
    private final View mediationView;
    private MixAdEventListener listener;

    public ThirdPartySelfRenderScreenATView(Context context, AdConfig adConfig, DataInfo dataInfo, String placementId, int requestType,
                                            int serverLoadFailedNum, BaseAd baseAd, View mediationView, TYNativeAdInfo.AdPrepareInfo prepareInfo) {
        super(context);
        this.adConfig = adConfig;
        this.baseAd = baseAd;
        this.mediationView = mediationView;
        addView(mediationView);
    }

    public void setMixNativeAdEventListener(MixAdEventListener listener) {
        this.listener = listener;
    }

    public void init() {
        baseAd.setNativeEventListener(new BaseNativeEventListener() {
            @Override
            public void onAdImpressed() {
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdClicked(View view) {
                if (listener != null) {
                    listener.onAdClick(view);
                }
            }
        });
        baseAd.registerListener(this, Collections.singletonList(mediationView), ClickConfig.create(adConfig.networkFirmId, 0, 0));
    }
}
