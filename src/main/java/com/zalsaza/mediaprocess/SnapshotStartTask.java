/*
 * Runnable that starts a snapshot pass on a MediaProcessor. It first initializes the processor
 * with the session's width, height, source path, frame rate and filter config. If a snapshotter
 * exists, it then initializes the snapshotter with the output dir, size and file type, sets its
 * range, and starts it.
 */
package com.zalsaza.mediaprocess;

import com.zalsaza.toolbox.gles.utils.GLTrace;

class SnapshotStartTask implements Runnable {
    public MediaProcessor session;

    public void run() {
        GLTrace.trace("MediaSnapshotSession.start. ");
        MediaProcessor.getProcessor(session).init(MediaProcessor.getWidth(session), MediaProcessor.getHeight(session), MediaProcessor.getSourcePath(session), MediaProcessor.getFrameRate(session), MediaProcessor.getFilterConfig(session));
        GLTrace.trace("MediaSnapshotSession.start end");
        // Without a snapshotter, only the processor is initialized and nothing is captured.
        if (MediaProcessor.getSnapshotter(session) != null) {
            MediaProcessor.getSnapshotter(session).init(MediaProcessor.getOutputDir(session), MediaProcessor.getWidth(session), MediaProcessor.getHeight(session), MediaProcessor.getFileType(session));
            MediaProcessor.getSnapshotter(session).setSnapshotRange(MediaProcessor.getRangeStart(session), MediaProcessor.getRangeEnd(session));
            MediaProcessor.getSnapshotter(session).start();
        }
    }
}
