// Stand-in for the push SDK's app state tracker (not served): nothing in the app reads the state,
// so it only notes that tracking started.
package com.yy.pushsvc.util;

import android.content.Context;

import com.yy.pushsvc.core.log.PushLog;

public class AppStateTracker {
    public static void appStateTracker(Context context) {
        PushLog.inst().log("AppStateTracker started for " + context.getPackageName());
    }
}
