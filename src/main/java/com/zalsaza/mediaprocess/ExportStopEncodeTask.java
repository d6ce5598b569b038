/*
 * Runnable that stops the session's encoder, with the call placed between begin and end GL trace
 * markers.
 */
package com.zalsaza.mediaprocess;

import com.zalsaza.toolbox.gles.utils.GLTrace;

class ExportStopEncodeTask implements Runnable {
    public MediaExportSession session;

    public void run() {
        GLTrace.trace("MediaExportSession.stopEncode begin");
        session.encoder.stopEncode();
        GLTrace.trace("MediaExportSession.stopEncode end");
    }
}
