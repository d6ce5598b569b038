// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the material of a mixed native
// ad, which takes its shake view from the ad's info (the ad's own first, then the provider's).
package com.drarorex.basead.mixad.nativead;

import android.view.View;

import com.drarorex.core.api.BaseAd;
import com.drarorex.core.api.ITYThirdPartyMaterial;
import com.drarorex.core.api.TYShakeViewListener;
import com.drarorex.core.common.mix.nativead.render.AdInfoMapper;

final class DurationFormatter implements ITYThirdPartyMaterial {
    private final AdInfoMapper adInfo;

    DurationFormatter(BaseAd baseAd, AdInfoMapper adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public View getShakeView(int width, int height, TYShakeViewListener listener) {
        return adInfo.getShakeView(width, height, listener);
    }
}
