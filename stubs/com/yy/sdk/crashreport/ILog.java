package com.yy.sdk.crashreport;

/**
 * Stand-in for the crash SDK's logger contract: where the SDK writes its own log lines.
 */
public interface ILog {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);

    void v(String tag, String msg);

    void w(String tag, String msg);

    void d(String tag, String msg, Throwable exception);

    void e(String tag, String msg, Throwable exception);

    void i(String tag, String msg, Throwable exception);

    void v(String tag, String msg, Throwable exception);

    void w(String tag, String msg, Throwable exception);

    void w(String tag, Throwable exception);
}
