// Stand-in for the push SDK's work queue (not served): work runs on PushThreadPool here.
package com.yy.pushsvc.manager;

import com.yy.pushsvc.core.log.PushLog;

public class ThreadQueueManager {
    private static final ThreadQueueManager instance = new ThreadQueueManager();

    public static ThreadQueueManager getInstance() {
        return instance;
    }

    public void init() {
        PushLog.inst().log("ThreadQueueManager.init");
    }
}
