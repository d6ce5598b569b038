// Stand-in for the push SDK's statistics upload (not served): posts the arrival/click statistics to
// the push server (the local server when piccut.server is set) and drops them from the DB once the
// server took them.
package com.yy.pushsvc.services.report;

import android.content.Context;

import com.fenlatra.net.ServerHost;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.PushDBHelper;
import com.yy.pushsvc.util.PushHttpUtil;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class YYPushReportStatisticsHttp {
    public static final String URL = "https://push.appserver.example/v1/pushSdk/statistics";

    private static final YYPushReportStatisticsHttp instance = new YYPushReportStatisticsHttp();

    public static YYPushReportStatisticsHttp getInstance() {
        return instance;
    }

    public void doReportStatisticsByHttp(final Context context, final JSONArray stats) {
        PushThreadPool.getPool().execute(() -> {
            try {
                String body = "appKey=" + AppRuntimeUtil.getAppKey(context)
                        + "&sdkVer=" + AppInfo.getYYPushVersion()
                        + "&stats=" + URLEncoder.encode(stats.toString(), "UTF-8");
                PushHttpUtil.PushHttpResp resp = PushHttpUtil.post(ServerHost.resolve(URL), body,
                        AppInfo.instance().getOptConfig().optTestModle);
                if (resp.isSucceed) {
                    for (int i = 0; i < stats.length(); i++) {
                        JSONObject jo = stats.getJSONObject(i);
                        PushDBHelper.getInstance(context).deleteReportStatistics(jo.getLong("msgID"), jo.getInt("stat"));
                    }
                }
            } catch (Exception e) {
                PushLog.inst().log("YYPushReportStatisticsHttp " + e);
            }
        });
    }
}
