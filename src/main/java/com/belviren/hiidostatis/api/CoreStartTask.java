/*
 * Runnable that starts the assigned PageTracker through its static start method.
 */
package com.belviren.hiidostatis.api;

class CoreStartTask implements Runnable {
    public PageTracker core;

    @Override
    public void run() {
        PageTracker.start(core);
    }
}
