package com.dralavo.videocropper;

import com.zalsaza.mediarecord.MediaBase;

import tv.athena.klog.api.KLog;

public class FFmpegRunner extends MediaBase {
    /**
     * Runs one FFmpeg command line through MediaBase.executeCmd, logging it first, and returns its
     * result.
     */
    public boolean executeCommandT(String command) {
        KLog.d("RxFFMpeg", "executeCommend:" + command);
        return this.executeCmd(command);
    }

    /** Stops the runner: commands not yet started are refused. */
    public void cancel() {
        release();
    }
}
