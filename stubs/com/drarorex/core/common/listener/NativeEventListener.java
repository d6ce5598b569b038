// Stand-in for the ad SDK's internal NativeEventListener: the events a network's native ad reports.
package com.drarorex.core.common.listener;

import android.content.Context;
import android.view.View;

import com.drarorex.core.api.TYNetworkConfirmInfo;

public interface NativeEventListener {
    void onAdImpressed();

    void onAdClicked(View view);

    void onDeeplinkCallback(boolean isSuccess);

    void onDownloadConfirmCallback(Context context, View view, TYNetworkConfirmInfo info);

    void onAdVideoEnd();

    void onAdVideoProgress(int progressSeconds);

    void onAdVideoStart();

    void onAdDislikeButtonClick();

    void onAdError(String code, String message);
}
