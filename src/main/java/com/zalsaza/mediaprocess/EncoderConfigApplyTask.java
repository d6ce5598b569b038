/*
 * Runnable that calls encodeParameterEmpty on its encoder config, stores that config as the
 * session's video encode config, then logs it; both fields must be set before run.
 */
package com.zalsaza.mediaprocess;

import com.zalsaza.mediacodec.VideoEncoderConfig;
import com.zalsaza.toolbox.log.Logger;

class EncoderConfigApplyTask implements Runnable {
    public MediaExportSession session;
    public VideoEncoderConfig encoderConfig;

    public void run() {
        encoderConfig.encodeParameterEmpty();
        session.mediaConfig.setVideoEncodeConfig(encoderConfig);
        Logger.info(this, "setEncoderConfig:" + encoderConfig.toString());
    }
}
