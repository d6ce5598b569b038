package com.zalsaza.mediaprocess;

import android.os.Handler;
import android.os.HandlerThread;

import com.zalsaza.api.process.MediaListener;
import com.zalsaza.toolbox.log.Logger;

import java.util.Locale;

/**
 * Cuts a range of a media file into another file: each export runs as an FFmpeg command of the
 * export task (command 6) on the editor's own thread, and the listener hears the end or the
 * failure. Mode "copy" keeps the streams as they are.
 */
public class MediaEditor {
    private final ExportMediaTask task = new ExportMediaTask();
    private final HandlerThread thread = new HandlerThread("MediaEditor");
    private final Handler handler;
    private String command;

    public MediaEditor(MediaListener listener) {
        task.setMediaListener(listener);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Exports startTime..endTime (s; an end not after the start means to the source's duration). */
    public void startExport(String sourcePath, String targetPath, String mode, double startTime, double endTime,
                            double duration, String tag) {
        ParameterizedStartTask start = new ParameterizedStartTask();
        start.editor = this;
        start.sourcePath = sourcePath;
        start.targetPath = targetPath;
        start.mode = mode;
        start.startTime = startTime;
        start.endTime = endTime;
        start.duration = duration;
        start.tag = tag;
        handler.post(start);
    }

    void export(String sourcePath, String targetPath, String mode, double startTime, double endTime,
                double duration, String tag) {
        double length = (endTime > startTime ? endTime : duration) - startTime;
        command = String.format(Locale.US, "ffmpeg -y -ss %.3f -t %.3f -i \"%s\"%s \"%s\"", startTime, length, sourcePath,
                "copy".equals(mode) ? " -c copy" : "", targetPath);
        Logger.info(tag, "export: " + command);
        SessionStepTask step = new SessionStepTask();
        step.editor = this;
        handler.postAtFrontOfQueue(step);
    }

    void process() {
        String cmd = command;
        command = null;
        if (cmd == null) {
            return;
        }
        boolean done = task.executeCmd(cmd);
        MediaListener listener = task.listener;
        if (listener != null) {
            if (done) {
                listener.onProgress(1f);
                listener.onFinished();
            } else {
                listener.onFailed(-1, "export failed: " + cmd);
            }
        }
    }

    public void release() {
        handler.post(task::release);
        thread.quitSafely();
    }
}
