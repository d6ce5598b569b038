// Stand-in for the push SDK's vendor ROM fixes (not served): no vendor ROM here, nothing to fix.
package com.yy.pushsvc.adaptor;

import android.content.Context;

import com.yy.pushsvc.core.log.PushLog;

public class FixHandleManager {
    private static FixHandleManager instance;

    public static synchronized FixHandleManager getInstance(Context context) {
        if (instance == null) {
            instance = new FixHandleManager();
        }
        return instance;
    }

    public void fixed() {
        PushLog.inst().log("FixHandleManager.fixed");
    }
}
