package com.yy.hiidostatis.api;

import android.content.Context;
import android.util.Log;

import com.fenlatra.net.ServerHost;
import com.yy.hiidostatis.defs.ReportOptions;
import com.yy.hiidostatis.defs.controller.PageStatistics;
import com.yy.hiidostatis.inner.implementation.ContentFiller;
import com.yy.hiidostatis.inner.util.ThreadPool;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import records.StatisEvent;
import records.StatisRecord;
import timing.ActivityTimer;
import tv.athena.util.RuntimeInfo;

/**
 * Stand-in for the statistics SDK's core. It is started once, on the first report, through the
 * SDK's InitTask with the app's context, and then tracks visits and pages (StatisSessionTracker).
 * Each report is one StatisContent whose fields one background thread posts, in order, as a form
 * to http://&lt;WellatoSDK.getReportHost()&gt;/wellato/report (this machine's local server when
 * the piccut.server setting holds its address).
 */
public class WellatoCore {
    public static final String REPORT_PATH = "/wellato/report";

    public interface DeviceIdCallback {
        void onResult(String deviceId);
    }

    /**
     * Keeps the options the online configuration was last asked with, and posts a sent config.
     */
    public static class OnlineConfigManager {
        volatile ReportOptions options;

        public void updateOnlineConfigs(Context context, ReportOptions options) {
            this.options = options;
        }

        public void sendConfig(ConfigOption option) {
            StatisContent content = new StatisContent("config");
            content.putString("key", option.key);
            content.putString("value", option.value);
            getInstance().reportStatisContent("config", content, true, false, false);
        }
    }

    private static final WellatoCore INSTANCE = new WellatoCore();
    private static final OnlineConfigManager CONFIGS = new OnlineConfigManager();

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();
    private final ActivityTimer clock = new ActivityTimer();
    private final PageStatistics.PageController pageController = new PageStatistics.PageController();
    private volatile Context context;
    private volatile boolean initialized;
    private boolean started;

    public static WellatoCore getInstance() {
        return INSTANCE;
    }

    /**
     * Runs InitTask once with the app's context (when RuntimeInfo has one).
     */
    public static void start() {
        Context app = RuntimeInfo.getSAppContext();
        synchronized (INSTANCE) {
            if (INSTANCE.started || app == null) {
                return;
            }
            INSTANCE.started = true;
        }
        InitTask task = new InitTask();
        task.sdk = INSTANCE;
        task.context = app;
        task.settings = new DefaultStatisLogger();
        task.params = WellatoSDK.getInstance().getStatisLogger();
        task.run();
    }

    public static boolean isInitialized(WellatoCore core) {
        return core.initialized;
    }

    public static OnlineConfigManager getOnlineConfigManager() {
        return CONFIGS;
    }

    public static Context resolveContext(WellatoCore core, Context context) {
        return context != null ? context : core.context;
    }

    public static Context getContext(WellatoCore core) {
        return core.context;
    }

    public static void doInit(WellatoCore core, Context context, DefaultStatisLogger settings, LogCollector collector) {
        core.context = context.getApplicationContext();
    }

    /**
     * Marks the core ready and starts visit and page tracking on the Application.
     */
    public static void onInitDone(WellatoCore core) {
        core.initialized = true;
        StatisSessionTracker.start(core);
    }

    public static PageStatistics.PageController getPageController(WellatoCore core) {
        return core.pageController;
    }

    public static ActivityTimer getClock(WellatoCore core) {
        return core.clock;
    }

    public ReportOptions getOptions() {
        return WellatoSDK.getInstance().buildReportOptions();
    }

    /**
     * withCommonInfo adds the basic and device fields; the other flags only mark the content.
     */
    public void reportStatisContent(String eventName, StatisContent content, boolean withCommonInfo, boolean withLoginRecord, boolean persist) {
        content.putString("act", eventName);
        if (withCommonInfo && context != null) {
            ContentFiller.fillBasic(context, content, eventName, null);
            ContentFiller.fillExtra(context, content);
        }
        send(content);
    }

    public void reportStatisContentWithContext(Context context, String eventName, StatisContent content) {
        reportStatisContent(eventName, content, true, true, false);
    }

    public void reportStatisContentRealTime(Context context, String eventName, StatisContent content, boolean realTime) {
        content.realtime = realTime;
        reportStatisContent(eventName, content, true, true, !realTime);
    }

    public void reportCustomContent(long timestamp, String eventName, String customContent) {
        StatisContent content = new StatisContent(eventName);
        content.putLong("time", timestamp);
        content.putString("content", customContent);
        reportStatisContent(eventName, content, true, false, false);
    }

    public void reportEvent(StatisEvent event) {
        StatisContent content = new StatisContent(event.name);
        content.putString("event", event.name);
        content.putLong("time", event.time);
        reportStatisContent("event", content, true, false, false);
    }

    public void reportException(long timestamp, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        StatisContent content = new StatisContent("crash");
        content.putLong("time", timestamp);
        content.putString("exception", trace.toString());
        reportStatisContent("crash", content, true, false, true);
    }

    /**
     * A record kept for later goes out with the next reports, as this stand-in stores nothing.
     */
    public void handleRecord(StatisRecord record) {
        reportRecord(record);
    }

    public void reportRecord(StatisRecord record) {
        reportStatisContent(record.event, record.content, true, false, false);
    }

    public void reportTimedEvent(long time, String eventName) {
        StatisContent content = new StatisContent(eventName);
        content.putString("event", eventName);
        content.putLong("time", time);
        reportStatisContent("event", content, true, false, false);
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
                Log.i("WellatoCore", "report " + content.getString("act") + " -> " + response.code());
            } catch (IOException e) {
                Log.w("WellatoCore", "report " + content.getString("act") + " failed: " + e);
            }
        });
    }

    static void execute(Runnable task) {
        ThreadPool.getInstance().execute(task);
    }
}
