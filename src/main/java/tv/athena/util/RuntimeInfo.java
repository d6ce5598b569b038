package tv.athena.util;

import android.content.Context;

/**
 * The process-wide facts set once at start: app context, package, process, debuggable and
 * main-process flags. Set them with the chain {@code RuntimeInfo.appContext(c).packageName(..)...}.
 */
public final class RuntimeInfo {
    public static Context sAppContext;
    public static String sPackageName = "";
    public static String sProcessName = "";
    public static boolean sIsDebuggable;
    public static boolean sIsMainProcess;

    private static final RuntimeInfo BUILDER = new RuntimeInfo();

    private RuntimeInfo() {
    }

    public static Context getSAppContext() {
        return sAppContext;
    }

    public static RuntimeInfo appContext(Context context) {
        sAppContext = context;
        return BUILDER;
    }

    public RuntimeInfo packageName(String packageName) {
        sPackageName = packageName;
        return this;
    }

    public RuntimeInfo processName(String processName) {
        sProcessName = processName;
        return this;
    }

    public RuntimeInfo isDebuggable(boolean debuggable) {
        sIsDebuggable = debuggable;
        return this;
    }

    public RuntimeInfo isMainProcess(boolean mainProcess) {
        sIsMainProcess = mainProcess;
        return this;
    }
}
