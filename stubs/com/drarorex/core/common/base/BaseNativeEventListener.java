// Stand-in for the ad SDK's internal BaseNativeEventListener: a native ad's event listener that
// ignores every event its subclass does not take.
package com.drarorex.core.common.base;

import android.content.Context;
import android.view.View;

import com.drarorex.core.api.TYNetworkConfirmInfo;
import com.drarorex.core.common.listener.NativeEventListener;

public abstract class BaseNativeEventListener implements NativeEventListener {
    @Override
    public void onAdImpressed() {
    }

    @Override
    public void onAdClicked(View view) {
    }

    @Override
    public void onDeeplinkCallback(boolean isSuccess) {
    }

    @Override
    public void onDownloadConfirmCallback(Context context, View view, TYNetworkConfirmInfo info) {
    }

    @Override
    public void onAdVideoEnd() {
    }

    @Override
    public void onAdVideoProgress(int progressSeconds) {
    }

    @Override
    public void onAdVideoStart() {
    }

    @Override
    public void onAdDislikeButtonClick() {
    }

    @Override
    public void onAdError(String code, String message) {
    }
}
