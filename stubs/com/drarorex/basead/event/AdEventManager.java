// Stand-in for the ad SDK's internal AdEventManager: the event listeners of the ads being shown, by placement id.
package com.drarorex.basead.event;

import com.drarorex.basead.error.ErrorInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdEventManager {
    private static final AdEventManager INSTANCE = new AdEventManager();
    private final Map<String, EventListener> listeners = new ConcurrentHashMap<>();

    public interface EventListener {
        void onVideoEnd();

        void onDeeplinkCallback(boolean isSuccess);

        void onVideoStart();

        void onAdClick(AdEventInfo info);

        void onAdShow(AdEventInfo info);

        void onReward();

        void onAdClosed();

        void onShowFailed(ErrorInfo errorInfo);
    }

    public static AdEventManager getInstance() {
        return INSTANCE;
    }

    public void addListener(String placementId, EventListener listener) {
        listeners.put(placementId, listener);
    }

    public void removeListener(String placementId) {
        listeners.remove(placementId);
    }
}
