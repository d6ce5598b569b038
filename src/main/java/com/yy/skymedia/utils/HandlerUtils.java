package com.yy.skymedia.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public final class HandlerUtils {
    private HandlerUtils() {
    }

    /**
     * Runs the runnable on the handler's thread and returns once it has finished; on that thread
     * itself it runs at once.
     */
    public static void postRunnableAndWaitFinish(Handler handler, final Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        boolean posted = handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        if (!posted) {
            return;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
