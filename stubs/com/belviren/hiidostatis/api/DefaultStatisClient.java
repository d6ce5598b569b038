package com.belviren.hiidostatis.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push-side statistics SDK's client: pages and events go to the one statistics
 * core (com.yy.hiidostatis WellatoSDK's reporter), with the user id set here added to each.
 */
public class DefaultStatisClient implements StatisClient {
    private volatile String uid;
    private final PageReporter reporter = new PageReporter();

    @Override
    public void reportPage(String contentFlag, int eventFlag, String pageId, String pageType, long duration, int delay) {
        Map<String, String> params = new HashMap<>();
        params.put("content", contentFlag);
        params.put("page_type", pageType);
        params.put("delay", String.valueOf(delay));
        reportEvent(eventFlag, pageId, duration, null, params);
    }

    @Override
    public void setUserId(String uid) {
        this.uid = uid;
    }

    @Override
    public void reportEvent(int eventId, String label, long times, String value, Map<String, String> params) {
        Map<String, String> all = params == null ? new HashMap<>() : new HashMap<>(params);
        if (uid != null) {
            all.put("uid", uid);
        }
        com.yy.hiidostatis.api.WellatoSDK.getInstance().reporter.reportAction(eventId, label, times, value, all);
    }

    @Override
    public PageReporter getReporter() {
        return reporter;
    }
}
