package com.fenlatra.util.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background loading: tasks run on a small pool in the order given; a task that has not started
 * yet can be taken back with remove.
 */
public final class TaskExecutor {
    private static final ThreadPoolExecutor EXECUTOR =
            new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void remove(Runnable task) {
        EXECUTOR.remove(task);
    }
}
