// Stand-in for the ad SDK's internal CustomRenderSetting: how a mixed native ad source is shown.
package com.drarorex.core.common.entity.setting;

import com.drarorex.core.common.entity.AdapterSetting;

public class CustomRenderSetting extends AdapterSetting {
    public boolean showSkipBtn = true;
    /** 1: full screen; else half screen. */
    public int nativePresentType = 1;
    /** 1: a shake pendant is shown on the ad. */
    public int bannerPresentType = 2;

    public boolean isShowSkipBtn() {
        return showSkipBtn;
    }

    public int getNativePresentType() {
        return nativePresentType;
    }

    public int getBannerPresentType() {
        return bannerPresentType;
    }
}
