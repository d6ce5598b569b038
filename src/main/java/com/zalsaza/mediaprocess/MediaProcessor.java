package com.zalsaza.mediaprocess;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One snapshot session of the engine: takes pictures of a source between two times into a
 * folder. Start and stop are posted in call order to the session's own thread.
 */
public class MediaProcessor {
    private final FrameProcessor processor = new FrameProcessor();
    private final FrameProcessor.Snapshotter snapshotter = new FrameProcessor.Snapshotter(processor);
    private final String sourcePath;
    private final int width;
    private final int height;
    private final float frameRate;
    private final String filterConfig;
    private final String outputDir;
    private final String fileType;
    private double rangeStart;
    private double rangeEnd = -1;
    private final HandlerThread thread = new HandlerThread("MediaSnapshotSession");
    private final Handler handler;

    public MediaProcessor(String sourcePath, int width, int height, float frameRate, String filterConfig,
                          String outputDir, String fileType) {
        this.sourcePath = sourcePath;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.filterConfig = filterConfig;
        this.outputDir = outputDir;
        this.fileType = fileType;
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Times in seconds; an end of -1 is the end of the source. */
    public void setSnapshotRange(double start, double end) {
        rangeStart = start;
        rangeEnd = end;
    }

    public void start() {
        SnapshotStartTask task = new SnapshotStartTask();
        task.session = this;
        handler.post(task);
    }

    /** Stops taking pictures and ends the session's thread. */
    public void stop() {
        SnapshotStopTask task = new SnapshotStopTask();
        task.session = this;
        handler.post(task);
        thread.quitSafely();
    }

    static FrameProcessor getProcessor(MediaProcessor s) {
        return s.processor;
    }

    static FrameProcessor.Snapshotter getSnapshotter(MediaProcessor s) {
        return s.snapshotter;
    }

    static int getWidth(MediaProcessor s) {
        return s.width;
    }

    static int getHeight(MediaProcessor s) {
        return s.height;
    }

    static String getSourcePath(MediaProcessor s) {
        return s.sourcePath;
    }

    static float getFrameRate(MediaProcessor s) {
        return s.frameRate;
    }

    static String getFilterConfig(MediaProcessor s) {
        return s.filterConfig;
    }

    static String getOutputDir(MediaProcessor s) {
        return s.outputDir;
    }

    static String getFileType(MediaProcessor s) {
        return s.fileType;
    }

    static double getRangeStart(MediaProcessor s) {
        return s.rangeStart;
    }

    static double getRangeEnd(MediaProcessor s) {
        return s.rangeEnd;
    }
}
