/*
 * Marker type for the Runnables that TimeoutScheduler posts and cancels.
 */
package com.drarorex.core.common.timeout;

public interface TimeoutTask extends Runnable {
}
