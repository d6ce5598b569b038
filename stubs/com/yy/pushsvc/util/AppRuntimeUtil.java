// Stand-in for the push SDK's app runtime helper (not served).
package com.yy.pushsvc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

public class AppRuntimeUtil {
    private static String xiaomiAppId;
    private static String xiaomiAppKey;

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (Exception e) {
            return new Bundle();
        }
    }

    /** The app key from the manifest meta-data "PUSH_APPID", 0 when absent. */
    public static int getAppKey(Context context) {
        return metaData(context).getInt("PUSH_APPID", 0);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** This process's name; the package name when the system does not list it. */
    public static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    public static boolean isPushserviceProcess(Context context) {
        return getCurrentProcessName(context).endsWith(":pushservice");
    }

    public static void setXiaoInfo(String appId, String appKey) {
        xiaomiAppId = appId;
        xiaomiAppKey = appKey;
    }

    public static Bundle getMetaDataParmas(Context context) {
        return metaData(context);
    }

    /** The push efox app id from the manifest meta-data "PUSH_EFOX_APPID", "" when absent. */
    public static String getPushEfoxAppId(Context context) {
        Object id = metaData(context).get("PUSH_EFOX_APPID");
        return id == null ? "" : String.valueOf(id);
    }
}
