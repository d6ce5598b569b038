// Stand-in for the push SDK's logger (not served): hands each line to the app's log handler.
package com.yy.pushsvc.core.log;

import android.util.Log;

import com.yy.pushsvc.BasePush;

public class PushLog {
    private static final PushLog instance = new PushLog();

    private BasePush.LogHandler handler;

    public static PushLog inst() {
        return instance;
    }

    public void setHandler(BasePush.LogHandler handler) {
        this.handler = handler;
    }

    public void log(String msg) {
        if (handler != null) {
            handler.log(msg);
        } else {
            Log.i("PushLog", msg);
        }
    }

    public void log(String tag, String msg) {
        log(tag + " " + msg);
    }
}
