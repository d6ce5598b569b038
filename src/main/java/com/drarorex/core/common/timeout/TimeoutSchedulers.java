/*
 * Holds a private accessor returning the shared TimeoutSchedulerImpl singleton.
 */
package com.drarorex.core.common.timeout;

public final class TimeoutSchedulers {
    private static TimeoutScheduler getScheduler() {
        return TimeoutSchedulerImpl.getInstance();
    }
}
