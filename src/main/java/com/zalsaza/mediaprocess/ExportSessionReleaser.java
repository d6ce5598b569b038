package com.zalsaza.mediaprocess;

/**
 * A session whose release can be posted as one of its own steps (ExportSessionCleanupTask).
 */
public abstract class ExportSessionReleaser {
    static void release(ExportSessionReleaser target) {
        target.releaseSession();
    }

    protected abstract void releaseSession();
}
