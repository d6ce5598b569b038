package com.dralavo.commonutil.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A shared worker pool and the main-thread handler.
 */
public final class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();
    private static Handler sMainHandler;

    private ThreadUtils() {
    }

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    public static void runAsync(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void runAsyncDelayed(Runnable task, long delayMillis) {
        SCHEDULER.schedule(() -> EXECUTOR.execute(task), delayMillis, TimeUnit.MILLISECONDS);
    }

    public static <T> Future<T> submitCallable(Callable<T> task) {
        return EXECUTOR.submit(task);
    }

    public static void postToMain(Runnable task) {
        getMainHandler().post(task);
    }
}
