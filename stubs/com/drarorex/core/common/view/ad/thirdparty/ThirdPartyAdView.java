// Stand-in for the ad SDK's internal ThirdPartyAdView: marks an ad view rendered by a third-party network.
package com.drarorex.core.common.view.ad.thirdparty;

public interface ThirdPartyAdView {
}
