package com.zalsaza.toolbox.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/** A thread that runs its callback for each message sent to it, in order. */
public class MessageThread {
    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    private final HandlerThread thread;
    private MessageCallback callback;
    private Handler handler;

    public MessageThread(String name) {
        thread = new HandlerThread(name);
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    public void start() {
        thread.start();
        handler = new Handler(thread.getLooper(), msg -> {
            if (callback != null) callback.handleMessage(msg);
            return true;
        });
    }

    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public void sendEmptyMessageDelayed(int what, long delayMs) {
        handler.sendEmptyMessageDelayed(what, delayMs);
    }

    public void quit() {
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
    }
}
