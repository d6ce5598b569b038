package com.yy.sdk.crashreport;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the crash SDK: init() installs an uncaught-exception handler that runs the
 * pre-crash callback (which names the log files to attach), writes one report file under
 * &lt;filesDir&gt;/crashreport/ (ids, extra info, the attached log list and the stack trace), runs the
 * crash and after-crash callbacks, then hands the exception on to the handler that was there
 * before. There is no upload server and no ANR watchdog here: startANRDetecting only records the
 * context, and the ANR listener is kept for a detector to call.
 */
public class CrashReport {
    public interface CrashCallback {
        void preCrashCallback(boolean isNative, String name, String message, String detail);

        void crashCallback(String type, boolean isNative, String name, String message, String detail);

        void afterCrashCallback(String type, boolean isNative, String name, String message, String detail);
    }

    public interface DynamicExtInfoProvider {
        Map<String, String> getExtInfo();
    }

    public interface ANRListener {
        void onANRDetected();
    }

    public static class CrashReportBuilder {
        String appId;
        String guid;
        Context context;
        String market;
        ILog logger;

        public CrashReportBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public CrashReportBuilder setGUid(String guid) {
            this.guid = guid;
            return this;
        }

        public CrashReportBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public CrashReportBuilder setAppMarket(String market) {
            this.market = market;
            return this;
        }

        public CrashReportBuilder setLogger(ILog logger) {
            this.logger = logger;
            return this;
        }
    }

    private static volatile CrashReportBuilder config;
    private static volatile CrashCallback crashCallback;
    private static volatile DynamicExtInfoProvider dynamicExtInfoProvider;
    private static volatile ANRListener anrListener;
    private static volatile List<String> userLogList;
    private static volatile long anrCheckInterval;
    private static volatile Context anrContext;
    private static final Map<String, String> extInfo = new TreeMap<>();

    public static synchronized void init(CrashReportBuilder builder) {
        config = builder;
        if (builder.appId != null) {
            ReportUtils.setAppId(builder.appId);
        }
        if (builder.guid != null) {
            ReportUtils.setGUid(builder.guid);
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                handleCrash(throwable);
            } catch (Throwable t) {
                log("crash report failed: " + t);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
        log("crash report inited, appId=" + builder.appId);
    }

    /**
     * What the installed handler does with an uncaught exception; returns the report file.
     */
    static File handleCrash(Throwable throwable) throws IOException {
        String name = throwable.getClass().getName();
        String message = throwable.getMessage();
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        String detail = stack.toString();
        CrashCallback callback = crashCallback;
        if (callback != null) {
            callback.preCrashCallback(false, name, message, detail);
        }
        File dir = new File(config.context.getFilesDir(), "crashreport");
        dir.mkdirs();
        File report = File.createTempFile("crash_" + System.currentTimeMillis() + "_", ".txt", dir);
        try (FileWriter out = new FileWriter(report)) {
            out.write("appId=" + ReportUtils.appId + "\nguid=" + ReportUtils.guid + "\nversion=" + ReportUtils.version
                    + "\nmarket=" + config.market + "\n");
            Map<String, String> info = new TreeMap<>(extInfo);
            DynamicExtInfoProvider provider = dynamicExtInfoProvider;
            if (provider != null && provider.getExtInfo() != null) {
                info.putAll(provider.getExtInfo());
            }
            for (Map.Entry<String, String> entry : info.entrySet()) {
                out.write("ext." + entry.getKey() + "=" + entry.getValue() + "\n");
            }
            List<String> logs = userLogList;
            if (logs != null) {
                for (String path : logs) {
                    out.write("log=" + path + "\n");
                }
            }
            out.write("name=" + name + "\nmessage=" + message + "\n" + detail);
        }
        log("crash report written: " + report);
        if (callback != null) {
            callback.crashCallback("crash", false, name, message, detail);
            callback.afterCrashCallback("crash", false, name, message, detail);
        }
        return report;
    }

    private static void log(String msg) {
        CrashReportBuilder c = config;
        if (c != null && c.logger != null) {
            c.logger.i("CrashReport", msg);
        }
    }

    public static void setCrashCallback(CrashCallback callback) {
        crashCallback = callback;
    }

    public static void startANRDetecting(Context context) {
        anrContext = context;
    }

    public static void setANRListener(ANRListener listener) {
        anrListener = listener;
    }

    public static void setANRCheckInterval(long interval) {
        anrCheckInterval = interval;
    }

    public static List<String> getUserLogList() {
        return userLogList;
    }

    public static void setUserLogList(List<String> list) {
        userLogList = list;
    }

    public static synchronized void addExtInfo(Map<String, String> info) {
        extInfo.putAll(info);
    }

    public static synchronized void setExtInfo(Map<String, String> info) {
        extInfo.clear();
        extInfo.putAll(info);
    }

    public static void setDynamicExtInfoProvider(DynamicExtInfoProvider provider) {
        dynamicExtInfoProvider = provider;
    }
}
