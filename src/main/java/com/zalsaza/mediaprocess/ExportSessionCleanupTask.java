/*
 * Runnable that passes its target to the static ExportSessionReleaser.release when run.
 */
package com.zalsaza.mediaprocess;

class ExportSessionCleanupTask implements Runnable {
    public ExportSessionReleaser target;

    public void run() {
        ExportSessionReleaser.release(target);
    }
}
