// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the SDK's threads: work on a pool, results on the main thread;
// it also holds the application context that TYSDK.init hands it.
package com.drarorex.core.common.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Context context;

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The application context given to TYSDK.init; null before it. */
    public Context getContext() {
        return context;
    }

    public void execute(Runnable r) {
        pool.execute(r);
    }

    public void post(Runnable r) {
        main.post(r);
    }
}
