// Stand-in for the ad SDK's internal ThirdPartyAdView: marks an ad view rendered by a third-party network.
package com.drarorex.core.common.view.ad.thirdparty;

import com.drarorex.core.common.mix.nativead.render.MixAdView;

public interface ThirdPartyAdView extends MixAdView {
}
