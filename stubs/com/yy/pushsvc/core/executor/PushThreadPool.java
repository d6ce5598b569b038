// Stand-in for the push SDK's thread pool (not served): a worker pool and the main thread.
package com.yy.pushsvc.core.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushThreadPool {
    private static final PushThreadPool pool = new PushThreadPool();

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    public static PushThreadPool getPool() {
        return pool;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void executeOnMain(Runnable task, long delayMillis) {
        main.postDelayed(task, delayMillis);
    }
}
