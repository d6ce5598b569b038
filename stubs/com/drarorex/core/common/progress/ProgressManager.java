// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): holds the play progress of each
// offer by offer id.
package com.drarorex.core.common.progress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();
    private final Map<String, ProgressInfo> progress = new ConcurrentHashMap<>();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void put(String offerId, ProgressInfo info) {
        progress.put(offerId, info);
    }

    public ProgressInfo get(String offerId) {
        return offerId != null ? progress.get(offerId) : null;
    }
}
