package com.yy.hiidostatis.api;

import android.util.Log;

import com.fenlatra.net.ServerHost;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the statistics SDK's reporter: each report becomes one StatisContent, which one
 * background thread posts, in order, as a form to http://&lt;WellatoSDK.getReportHost()&gt;/wellato/report
 * (on this machine's local server when the piccut.server setting holds its address).
 */
public class StatisReporterImpl implements StatisReporter {
    public static final String REPORT_PATH = "/wellato/report";

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();
    private final LogCollector logCollector = new LogCollector();

    @Override
    public void reportEvent(String action, int count, String label, String eventValue, long timestamp, int last_index) {
        StatisContent content = new StatisContent(action);
        content.putString("event", action);
        content.putInt("count", count);
        content.putString("label", label);
        content.putString("value", eventValue);
        content.putLong("time", timestamp);
        content.putInt("index", last_index);
        send(content);
    }

    @Override
    public void reportAction(int action, String other1, long time, String label, Map<String, String> other2) {
        StatisContent content = new StatisContent(other1);
        content.putInt("action", action);
        content.putString("event", other1);
        content.putLong("time", time);
        content.putString("label", label);
        if (other2 != null) {
            for (Map.Entry<String, String> entry : other2.entrySet()) {
                content.putString(entry.getKey(), entry.getValue());
            }
        }
        send(content);
    }

    @Override
    public LogCollector getLogCollector() {
        return logCollector;
    }

    private void send(final StatisContent content) {
        WellatoSDK.SdkConfig config = WellatoSDK.getInstance().getConfig();
        if (!config.enableUpload) {
            return;
        }
        content.putString("appkey", config.appKey);
        sender.execute(() -> {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> field : content.data.entrySet()) {
                form.add(field.getKey(), field.getValue());
            }
            Request request = new Request.Builder()
                    .url(ServerHost.resolve("http://" + WellatoSDK.getReportHost() + REPORT_PATH))
                    .post(form.build())
                    .build();
            try (Response response = client.newCall(request).execute()) {
                Log.i("StatisReporterImpl", "report " + content.getEventName() + " -> " + response.code());
            } catch (IOException e) {
                Log.w("StatisReporterImpl", "report " + content.getEventName() + " failed: " + e);
            }
        });
    }
}
