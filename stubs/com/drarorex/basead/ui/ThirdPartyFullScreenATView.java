// Stand-in for the ad SDK's internal ThirdPartyFullScreenATView: a mixed native ad shown full screen,
// the network's media view filling it and the shake pendant, if any, in its centre.
package com.drarorex.basead.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.drarorex.core.api.BaseAd;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;
import com.drarorex.core.common.mix.ShakeView;
import com.drarorex.core.common.view.ad.thirdparty.ThirdPartyAdView;

public class ThirdPartyFullScreenATView extends FrameLayout implements ThirdPartyAdView {
    public ThirdPartyFullScreenATView(Context context, AdConfig adConfig, DataInfo dataInfo, String placementId,
                                      int requestType, int serverLoadFailedNum, BaseAd baseAd, ShakeView shakeView) {
        super(context);
        View mediaView = baseAd.getAdMediaView();
        if (mediaView != null) {
            addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (shakeView instanceof View) {
            View pendant = (View) shakeView;
            addView(pendant, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
