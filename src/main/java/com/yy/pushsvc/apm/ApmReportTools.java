/*
 * Sends push-lifecycle timings and result codes (login, going offline, binding or unbinding a uid,
 * channel token registration, template) to an injected ApmReporter. Each public report method
 * builds a path of the form "<appKey>/android/<event>" and passes it to reportApm. reportApm
 * remaps the code and forwards it under one fixed SCODE. Nothing is sent until setApmReporter has
 * stored a reporter, or when RegisterManager reports the biz platform type.
 */
package com.yy.pushsvc.apm;

import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.newregist.RegisterManager;
import com.yy.pushsvc.util.AppRuntimeUtil;

import java.util.HashMap;

import v3.ApmReporter;

public class ApmReportTools {

    private static final String DEFAULT_APPID = "PUSH";

    private static final int SCODE = 50599;

    private static ApmReporter mApmReporter;

    /**
     * Converts the push result code to the APM scheme, where "0" means success: "0" becomes "-1"
     * and "200" becomes "0". The order matters, because a "200" turned into "0" first would then
     * be turned into "-1". A null code throws inside the try, the exception is swallowed, and null
     * is returned.
     */
    private static String changeCode(String code) {
        try {
            //pro-apm==0代表成功
            if (code.equals("0")) {
                code = "-1";
            }
            if (code.equals("200")) {
                code = "0";
            }
        } catch (Throwable ex) {
        }
        return code;
    }

    private static String getAppid() {
        // An app key of 0 falls back to "PUSH", so key 1234 yields "1234/android/pushLogin" and
        // key 0 yields "PUSH/android/pushLogin".
        int appid = AppRuntimeUtil.getAppKey(YYPushManager.getInstance().getContext());
        if (appid != 0) {
            return String.valueOf(appid);
        }

        return DEFAULT_APPID;
    }

    private static void reportApm(String appId, long time, String code, HashMap<String, String> subEvents) {
        try {
            // Biz-platform registrations report nothing at all.
            if (RegisterManager.getInstance().isBizPlatformType()) {
                return;
            }
            // Until setApmReporter is called, reports are dropped silently.
            if (mApmReporter != null) {
                code = changeCode(code);
                mApmReporter.report(SCODE, appId, time, code, subEvents);
                PushLog.inst().log("ApmReportTools,url = " + appId + ",code=" + code);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void reportLogin(long time, String code) {
        String appId = getAppid() + "/android/pushLogin";
        reportApm(appId, time, code, null);
    }

    public static void reportOutLine(long time, String code) {
        String appId = getAppid() + "/android/outLine";
        reportApm(appId, time, code, null);
    }

    public static void reportBindUid(long time, String code) {
        String appId = getAppid() + "/android/bindUid";
        reportApm(appId, time, code, null);
    }

    public static void reportUnBindUid(long time, String code) {
        String appId = getAppid() + "/android/unbindUid";
        reportApm(appId, time, code, null);
    }

    public static void reportRegToken(long time, String code) {
        String appId = getAppid() + "/android/registerChannel";
        reportApm(appId, time, code, null);
    }

    public static void reportTemplate(long time, String code) {
        String appId = getAppid() + "/android/template";
        reportApm(appId, time, code, null);
    }

    public static void reportPushShow(String msgId) {
    }

    public static void reportPushClick(String msgId) {
    }

    public static void reportPushArrival(String msgId) {
    }

    public static void reportPermission(long time, String code) {
    }

    public static void setApmReporter(ApmReporter reporter) {
        mApmReporter = reporter;
    }
}
