// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): handlers on the SDK's worker threads, one per id.
package com.drarorex.core.common.task.handler;

import android.os.Handler;
import android.os.HandlerThread;
import java.util.HashMap;
import java.util.Map;

public final class HandlerPool {
    private static final HandlerPool INSTANCE = new HandlerPool();
    private final Map<Integer, Handler> handlers = new HashMap<>();

    public static HandlerPool getInstance() {
        return INSTANCE;
    }

    public synchronized Handler getHandler(int id) {
        Handler handler = handlers.get(id);
        if (handler == null) {
            HandlerThread thread = new HandlerThread("ty-worker-" + id);
            thread.start();
            handler = new Handler(thread.getLooper());
            handlers.put(id, handler);
        }
        return handler;
    }

    /** Runs the task on worker {@code id} when {@code background}, else at once on the caller's thread. */
    public void execute(Runnable task, int id, boolean background) {
        if (background) {
            getHandler(id).post(task);
        } else {
            task.run();
        }
    }
}
