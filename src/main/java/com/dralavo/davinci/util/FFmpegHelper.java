/*
 * Builds an ffmpeg command that writes one video frame at a millisecond offset to an image file,
 * and runs it through executeCmd inherited from MediaBase on a single-thread executor created on
 * first use; release stops that executor before the base release.
 */
package com.dralavo.davinci.util;

import com.zalsaza.mediarecord.MediaBase;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.athena.klog.api.KLog;

public class FFmpegHelper extends MediaBase{

    public ExecutorService executor;

    public static boolean runCommand(FFmpegHelper ffmpegHelper, String cmd) {
       return ffmpegHelper.executeCmd(cmd);
    }

    public static boolean runCommandSecond(FFmpegHelper ffmpegHelper, String cmd) {
        return ffmpegHelper.executeCmd(cmd);
    }

    private void runCmd(String cmd) {
        executeCmd(cmd);
    }

    /**
     * Returns at once and the image is written later on the executor thread; timeMills 1500 gives
     * "-ss 1.500".
     */
    public void extractThumbnail(String videoPath, int timeMills, String outImgPath) {
        // Locale.US keeps the %.3f digits in ASCII with a '.' separator whatever the device locale is.
        final String cmd = String.format(Locale.US, "ffmpeg -y -i %s -ss %.3f -vframes 1 %s", videoPath, timeMills / 1000.0, outImgPath);
        KLog.i("VeFFMpegHelper", "getThumbnailImage : " + cmd);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Tasks run one at a time in submit order, and the returned Future is dropped, so the
        // caller never sees the command's boolean result.
        executor.submit(() -> runCmd(cmd));
    }

    @Override
    public void release() {
        // the executor is only created on the first thumbnail request
        if (executor != null) {
            // shutdownNow interrupts a running command and discards queued ones.
            executor.shutdownNow();
        }

        super.release();
    }
}
