/*
 * A lazily created singleton, built with double-checked locking on a volatile field, that posts
 * timeout tasks on one of two Android Handlers. The worker handler comes from HandlerPool and the
 * other is bound to the main looper. schedule() picks a handler by the requireMainThread flag and
 * posts with a delay. cancel() removes the task from both handlers, so callers need not remember
 * which one they used.
 */
package com.drarorex.core.common.timeout;

import android.os.Handler;
import android.os.Looper;

import com.drarorex.core.common.task.handler.HandlerPool;

public class TimeoutSchedulerImpl implements TimeoutScheduler {
    private static final String TAG = "TimeOutHandlerImpl";

    private static volatile TimeoutSchedulerImpl ourInstance;
    private final Handler workerHandler;
    private final Handler mainHandler;

    private TimeoutSchedulerImpl() {
        workerHandler = HandlerPool.getInstance().getHandler(12);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static TimeoutScheduler getInstance() {
        if (ourInstance == null) {
            synchronized (TimeoutSchedulerImpl.class) {
                if (ourInstance == null) {
                    ourInstance = new TimeoutSchedulerImpl();
                }
            }
        }
        return ourInstance;
    }

    
    private Handler handlerFor(boolean requireMainThread) {
        if (requireMainThread) {
            return mainHandler;
        } else return workerHandler;
    }

    @Override
    public final void schedule(TimeoutTask task, long delayMs, boolean requireMainThread) {
        Handler handler = handlerFor(requireMainThread);

        // A missing handler drops the task silently and nothing is posted.
        if (handler == null) {
            return;
        }

        handler.postDelayed(task, delayMs);
    }

    // Posts on the main thread after a default delay of 3 seconds.
    @Override
    public final void schedule(TimeoutTask task) {
        schedule(task, 3000, true);
    }


    @Override
    
    public final void cancel(TimeoutTask task) {
        // A null task is ignored; removing from both handlers is harmless when the task sits on
        // only one.
        if (mainHandler != null && task != null) mainHandler.removeCallbacks(task);
        if (workerHandler != null && task != null) workerHandler.removeCallbacks(task);
    }
}
