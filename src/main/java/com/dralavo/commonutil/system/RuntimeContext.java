package com.dralavo.commonutil.system;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Holds the application context of this process, set once at start by {@link #init(Context)}.
 */
public final class RuntimeContext {
    private static Context sContext;
    private static String sProcessName;

    private RuntimeContext() {
    }

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getApplicationContext() {
        return sContext == null ? null : sContext.getApplicationContext();
    }

    public static String getPackageName() {
        return sContext == null ? null : sContext.getPackageName();
    }

    public static String getCurProcessName() {
        if (sProcessName != null) {
            return sProcessName;
        }
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (name == null && sContext != null) {
            ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        sProcessName = name;
        return name;
    }
}
