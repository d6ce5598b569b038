// Stand-in for the ad SDK's internal SimpleAdEventListener: an ad page's event listener that
// ignores every event its subclass does not take.
package com.drarorex.basead.event;

import com.drarorex.basead.error.ErrorInfo;

public abstract class SimpleAdEventListener implements AdEventManager.EventListener {
    @Override
    public void onVideoEnd() {
    }

    @Override
    public void onDeeplinkCallback(boolean isSuccess) {
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onAdClick(AdEventInfo info) {
    }

    @Override
    public void onAdShow(AdEventInfo info) {
    }

    @Override
    public void onReward() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onShowFailed(ErrorInfo errorInfo) {
    }
}
