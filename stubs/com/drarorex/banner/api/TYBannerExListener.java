// Stand-in for the ad SDK: banner events.
package com.drarorex.banner.api;

import android.content.Context;
import com.drarorex.core.api.AdError;
import com.drarorex.core.api.TYAdInfo;
import com.drarorex.core.api.TYNetworkConfirmInfo;

public interface TYBannerExListener {
    void onBannerLoaded();

    void onBannerFailed(AdError adError);

    void onBannerClicked(TYAdInfo adInfo);

    void onBannerShow(TYAdInfo adInfo);

    void onBannerClose(TYAdInfo adInfo);

    void onBannerAutoRefreshed(TYAdInfo adInfo);

    void onBannerAutoRefreshFail(AdError adError);

    void onDownloadConfirm(Context context, TYAdInfo adInfo, TYNetworkConfirmInfo info);

    void onDeeplinkCallback(boolean isRefresh, TYAdInfo adInfo, boolean isSuccess);
}
