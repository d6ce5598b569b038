// Stand-in for the ad SDK's internal MixShakeViewProvider: the shake pendant of a mixed ad. The
// pendant (its sensor and animation) is the SDK's and is not rebuilt, so none is made.
package com.drarorex.basead.mixad.shake;

import android.content.Context;

import com.drarorex.core.api.BaseAd;
import com.drarorex.core.api.TYShakeViewListener;
import com.drarorex.core.common.entity.setting.CustomRenderSetting;
import com.drarorex.core.common.mix.ShakeView;
import com.drarorex.core.common.mix.ShakeViewProvider;

public class MixShakeViewProvider implements ShakeViewProvider {
    public MixShakeViewProvider(Context context, BaseAd baseAd, CustomRenderSetting setting) {
    }

    @Override
    public ShakeView createShakeView(int width, int height, TYShakeViewListener listener) {
        return null;
    }
}
