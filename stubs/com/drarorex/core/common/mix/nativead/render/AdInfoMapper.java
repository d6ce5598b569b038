// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): a mixed native ad's info, as
// the mixed-ad views read it.
package com.drarorex.core.common.mix.nativead.render;

import android.view.View;

import com.drarorex.core.api.BaseAd;
import com.drarorex.core.api.ITYThirdPartyMaterial;
import com.drarorex.core.api.TYBaseAdAdapter;
import com.drarorex.core.api.TYNativeAdCustomRender;
import com.drarorex.core.api.TYNativeAdInfo;
import com.drarorex.core.api.TYShakeViewListener;
import com.drarorex.core.common.mix.ShakeViewProvider;

public interface AdInfoMapper extends TYNativeAdInfo {
    void setAdController(AdController adController);

    AdController getAdController();

    TYBaseAdAdapter getAdapter();

    BaseAd getBaseAd();

    ITYThirdPartyMaterial getAdMaterial();

    void prepare(AdPrepareInfo prepareInfo);

    AdPrepareInfo getPrepareInfo();

    void setCustomRender(TYNativeAdCustomRender customRender);

    TYNativeAdCustomRender getCustomRender();

    void setShakeViewProvider(ShakeViewProvider provider);

    View getShakeView(int width, int height, TYShakeViewListener listener);
}
