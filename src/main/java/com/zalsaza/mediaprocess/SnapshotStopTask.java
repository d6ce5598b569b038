/*
 * Runnable that deinitializes the MediaProcessor's snapshotter between GL trace markers; it reads
 * the snapshotter without a null check, so one must exist.
 */
package com.zalsaza.mediaprocess;

import com.zalsaza.toolbox.gles.utils.GLTrace;

class SnapshotStopTask implements Runnable {
    public MediaProcessor session;

    public void run() {
        GLTrace.trace("MediaSnapshotSession.stop begin");
        MediaProcessor.getSnapshotter(session).deInit();
        GLTrace.trace("MediaSnapshotSession.stop end");
    }
}
