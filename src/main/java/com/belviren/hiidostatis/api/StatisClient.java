package com.belviren.hiidostatis.api;

import java.util.Map;

/**
 * Client abstraction behind WellatoSDK; every public reporting call is delegated to it.
 */
public interface StatisClient {
    void reportPage(String contentFlag, int eventFlag, String pageId, String pageType, long duration, int delay);

    void setUserId(String uid);

    /**
     * params may be null when the event has no extra parameters.
     */
    void reportEvent(int eventId, String label, long times, String value, Map<String, String> params);

    PageReporter getReporter();
}
