/*
 * Runnable that switches the session's video encoder config to high quality, taking the bit rate
 * from the shared CommonManager config.
 */
package com.zalsaza.mediaprocess;

import com.zalsaza.common.CommonManager;

class HighQualityBitrateTask implements Runnable {
    public MediaExportSession session;

    public void run() {
        session.mediaConfig.getVideoEncoderConfig().setBitRate(CommonManager.getInstance().getConfig().bitRate);
        session.mediaConfig.getVideoEncoderConfig().setHighQuality(true);
    }
}
