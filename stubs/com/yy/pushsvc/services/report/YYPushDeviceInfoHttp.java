// Stand-in for the push SDK's device-info upload (not served): posts this device's vendor tokens
// to the push server (the local server when piccut.server is set); retried on a new network.
package com.yy.pushsvc.services.report;

import com.fenlatra.net.ServerHost;
import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.PushHttpUtil;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class YYPushDeviceInfoHttp {
    public static final String URL = "https://push.appserver.example/v1/pushSdk/deviceInfo";

    private static final YYPushDeviceInfoHttp instance = new YYPushDeviceInfoHttp();

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private volatile boolean uploaded;

    public static YYPushDeviceInfoHttp getInstance() {
        return instance;
    }

    public void init() {
        PushLog.inst().log("YYPushDeviceInfoHttp.init");
    }

    public void addToken(String type, String token) {
        tokens.put(type, token);
        upload();
    }

    public void retryUpload() {
        if (!uploaded && !tokens.isEmpty()) {
            upload();
        }
    }

    private void upload() {
        PushThreadPool.getPool().execute(() -> {
            try {
                String body = "appKey=" + AppRuntimeUtil.getAppKey(YYPushManager.getInstance().getContext())
                        + "&tokens=" + URLEncoder.encode(new JSONObject(tokens).toString(), "UTF-8");
                uploaded = PushHttpUtil.post(ServerHost.resolve(URL), body,
                        AppInfo.instance().getOptConfig().optTestModle).isSucceed;
            } catch (Exception e) {
                PushLog.inst().log("YYPushDeviceInfoHttp " + e);
            }
        });
    }
}
