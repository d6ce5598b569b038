/*
 * Runnable that sets the session's video encoder quality to the stored float value.
 */
package com.zalsaza.mediaprocess;

class SetQualityTask implements Runnable {
    public MediaExportSession session;
    public float quality;

    public void run() {
        session.mediaConfig.getVideoEncoderConfig().setQuality(quality);
    }
}
