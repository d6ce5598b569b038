// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the events of a shown mixed ad.
package com.drarorex.core.common.mix.nativead.render;

import android.content.Context;
import android.view.View;

import com.drarorex.core.api.TYNetworkConfirmInfo;

public interface MixAdEventListener {
    void onAdImpression();

    void onAdClick(View view);

    void onAdClose();

    void onVideoStart();

    void onVideoEnd();

    void onDeeplinkCallback(boolean isSuccess);

    void onDownloadConfirm(Context context, TYNetworkConfirmInfo info);

    void onShowFailed(String code, String desc);
}
