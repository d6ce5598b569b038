package com.yy.pushsvc;

/**
 * Lets the host app tell the push manager its state; the manager only holds it.
 */
public interface IAcquireAppState {
}
