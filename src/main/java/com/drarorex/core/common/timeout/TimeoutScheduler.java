/*
 * Contract for posting a TimeoutTask after a delay and cancelling it.
 */
package com.drarorex.core.common.timeout;

public interface TimeoutScheduler {
    void schedule(TimeoutTask task);
    void schedule(TimeoutTask task, long delayMs, boolean requireMainThread);
    void cancel(TimeoutTask task);
}
