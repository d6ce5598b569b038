/*
 * A pausable one-shot countdown that runs a callback once its remaining time has elapsed. start()
 * posts the shared task on the singleton scheduler's worker handler. pause() subtracts the elapsed
 * time from remainingTime and cancels the task. stop() cancels it and sets remainingTime to -1.
 * When the task fires it hands the callback to ThreadManager, with execute or post chosen by the
 * constructor.
 */
package com.drarorex.core.common.timeout;

import android.os.SystemClock;

import com.drarorex.core.common.thread.ThreadManager;

public final class CountdownTimer {
    public long remainingTime;
    public Runnable callback;
    public boolean running = false;
    public long startTime;
    public boolean useDefaultExecutor = true;
    private final TimeoutScheduler scheduler = TimeoutSchedulerImpl.getInstance();

    public TimeoutTask task = new TimeoutTask() {
        @Override
        public final void run() {
            CountdownTimer.this.running = false;
            // A negative remainingTime makes later start() calls do nothing, so a fired timer
            // cannot be restarted unless remainingTime is reset.
            CountdownTimer.this.remainingTime = -1;
            if (CountdownTimer.this.useDefaultExecutor) {
                ThreadManager.getInstance().execute(CountdownTimer.this.callback);
            } else {
                ThreadManager.getInstance().post(CountdownTimer.this.callback);
            }
        }
    };

    public CountdownTimer(long remainingMs, Runnable callback) {
        this.remainingTime = remainingMs;
        this.callback = callback;
    }

    // The extra argument only selects the non-default dispatch path for the callback.
    public CountdownTimer(long remainingMs, Runnable callback, byte marker) {
        this(remainingMs, callback);
        this.useDefaultExecutor = false;
    }

    
    public synchronized void start() {
        // Runs only when time is left and the timer is not already running, so a second start()
        // does not post the task twice.
        if (this.remainingTime >= 0 && !this.running) {
            this.running = true;
            this.startTime = SystemClock.elapsedRealtime();
            this.scheduler.schedule(this.task, this.remainingTime, false);
        }
    }

    
    public synchronized void pause() {
        if (this.running) {
            this.running = false;
            // Example: 5000 ms remaining, paused 2000 ms after start, leaves 3000 ms for the next
            // start(); elapsedRealtime keeps counting through deep sleep.
            this.remainingTime -= (SystemClock.elapsedRealtime() - this.startTime);
            this.scheduler.cancel(this.task);
        }
    }

    
    public synchronized void stop() {
        this.running = false;
        this.scheduler.cancel(this.task);
        // Same -1 sentinel as a fired timer, so start() stays inert after stop().
        this.remainingTime = -1;
    }
}
