// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the SDK's threads: work on a pool, results on the main thread.
package com.drarorex.core.common.thread;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable r) {
        pool.execute(r);
    }

    public void post(Runnable r) {
        main.post(r);
    }
}
