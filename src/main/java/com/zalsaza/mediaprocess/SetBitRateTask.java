/*
 * Runnable that sets the session's video encoder bit rate to the stored value.
 */
package com.zalsaza.mediaprocess;

class SetBitRateTask implements Runnable {
    public MediaExportSession session;
    public int bitRate;

    public void run() {
        session.mediaConfig.getVideoEncoderConfig().setBitRate(bitRate);
    }
}
