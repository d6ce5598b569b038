// Stand-in for the push SDK's preference helper (not served).
package com.yy.pushsvc.util;

import android.content.Context;

public class PushSPHelper {
    private static final PushSPHelper instance = new PushSPHelper();

    public static PushSPHelper getInstance() {
        return instance;
    }

    public void setConfPushExtReport(Context context, int value) {
        context.getSharedPreferences("yypush_sdk", Context.MODE_PRIVATE).edit().putInt("push_ext_report", value).apply();
    }

    public void setConfPushEnv(Context context, int value) {
        context.getSharedPreferences("yypush_sdk", Context.MODE_PRIVATE).edit().putInt("push_env", value).apply();
    }

    public boolean getConfPushExtReport(Context context) {
        return context != null && context.getSharedPreferences("yypush_sdk", Context.MODE_PRIVATE)
                .getInt("push_ext_report", 0) == 1;
    }
}
