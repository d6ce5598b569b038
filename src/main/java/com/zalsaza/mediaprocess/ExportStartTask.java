/*
 * Runnable that starts an export. It applies the session's current video encoder config,
 * initializes the processor and then the encoder, and starts encoding with that same config.
 */
package com.zalsaza.mediaprocess;

import com.zalsaza.api.process.MediaListener;
import com.zalsaza.toolbox.gles.utils.GLTrace;

class ExportStartTask implements Runnable {
    public MediaExportSession session;

    public void run() {
        GLTrace.trace("MediaExportSession.startExport begin");
        MediaExportSession.applyEncoderConfig(session, session.mediaConfig.getVideoEncoderConfig());
        session.processor.init();
        session.encoder.init();
        boolean ret = session.encoder.startEncode(session.mediaConfig.getVideoEncoderConfig());
        // A failed start is reported as error -9 only when the listener reference still yields a
        // listener; otherwise the failure goes unreported.
        if (!ret) {
            MediaListener listener = session.listenerRef.get();
            if (listener != null) {
                listener.onError(-9, "create video encoder failed.");
            }
        }
        GLTrace.trace("MediaExportSession.startExport end");
    }
}
