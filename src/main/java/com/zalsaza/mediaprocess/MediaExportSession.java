package com.zalsaza.mediaprocess;

import android.os.Handler;
import android.os.HandlerThread;

import com.zalsaza.api.process.MediaListener;
import com.zalsaza.gpuimagefilter.filter.FilterActionManager;
import com.zalsaza.gpuimagefilter.filter.FilterGroup;
import com.zalsaza.mediacodec.VideoEncoder;
import com.zalsaza.mediacodec.VideoEncoderConfig;
import com.zalsaza.svplayer.UriSourceCompositor;

import java.lang.ref.WeakReference;

/**
 * One export of the engine. Its steps (encoder settings, start, bit rate, quality, stop, release)
 * are posted in call order to the session's own thread; the listener hears of a failure.
 */
public class MediaExportSession extends ExportSessionReleaser {
    public final MediaConfig mediaConfig = new MediaConfig();
    public final FrameProcessor processor = new FrameProcessor();
    public final VideoEncoder encoder = new VideoEncoder();
    public final WeakReference<MediaListener> listenerRef;
    public final AudioMixer audioMixer = new AudioMixer();
    /** The exported clips, the filters drawn over them and the filter session they belong to. */
    UriSourceCompositor compositor;
    FilterGroup filter;
    FilterActionManager filterGroup;
    long totalDurationUs;
    private final HandlerThread thread = new HandlerThread("MediaExportSession");
    private final Handler handler;

    /** The settings of the session's output. */
    public static class MediaConfig {
        private VideoEncoderConfig videoEncoderConfig;

        public VideoEncoderConfig getVideoEncoderConfig() {
            return videoEncoderConfig;
        }

        public void setVideoEncodeConfig(VideoEncoderConfig config) {
            videoEncoderConfig = config;
        }
    }

    public MediaExportSession(int width, int height, MediaListener listener) {
        mediaConfig.setVideoEncodeConfig(new VideoEncoderConfig(width, height));
        listenerRef = new WeakReference<>(listener);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    static UriSourceCompositor getCompositor(MediaExportSession session) {
        return session.compositor;
    }

    static FilterGroup getFilter(MediaExportSession session) {
        return session.filter;
    }

    static void setFilter(MediaExportSession session, FilterGroup filter) {
        session.filter = filter;
    }

    static FilterActionManager getFilterGroup(MediaExportSession session) {
        return session.filterGroup;
    }

    static void setFilterGroup(MediaExportSession session, FilterActionManager filterGroup) {
        session.filterGroup = filterGroup;
    }

    public long getTotalDurationUs() {
        return totalDurationUs;
    }

    /** The frames are made at the size the encoder takes. */
    static void applyEncoderConfig(MediaExportSession session, VideoEncoderConfig config) {
        session.processor.setOutputSize(config.getEncodeWidth(), config.getEncodeHeight());
    }

    public void setEncoderConfig(VideoEncoderConfig config) {
        EncoderConfigApplyTask task = new EncoderConfigApplyTask();
        task.session = this;
        task.encoderConfig = config;
        handler.post(task);
    }

    public void startExport() {
        ExportStartTask task = new ExportStartTask();
        task.session = this;
        handler.post(task);
    }

    public void setBitRate(int bitRate) {
        SetBitRateTask task = new SetBitRateTask();
        task.session = this;
        task.bitRate = bitRate;
        handler.post(task);
    }

    public void setQuality(float quality) {
        SetQualityTask task = new SetQualityTask();
        task.session = this;
        task.quality = quality;
        handler.post(task);
    }

    public void useHighQualityParameter() {
        HighQualityBitrateTask task = new HighQualityBitrateTask();
        task.session = this;
        handler.post(task);
    }

    public void stopExport() {
        ExportStopEncodeTask task = new ExportStopEncodeTask();
        task.session = this;
        handler.post(task);
    }

    /** Stops the encoder and ends the session's thread after the steps already posted. */
    public void release() {
        ExportSessionCleanupTask task = new ExportSessionCleanupTask();
        task.target = this;
        handler.post(task);
    }

    @Override
    protected void releaseSession() {
        encoder.stopEncode();
        thread.quitSafely();
    }
}
