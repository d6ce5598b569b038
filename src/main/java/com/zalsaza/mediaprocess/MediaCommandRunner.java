package com.zalsaza.mediaprocess;

import java.util.Locale;

/** Runs ffmpeg command lines through the media command task (command id 9). */
public class MediaCommandRunner {
    /** Writes seconds of in's audio from start (s) to the WAV file out. */
    public boolean extractAudio(String in, String out, double start, Double seconds) {
        return executeCmd(String.format(Locale.US, "ffmpeg -y -ss %.3f -t %.3f -i \"%s\" -vn \"%s\"", start, seconds, in, out));
    }

    public boolean executeCmd(String cmd) {
        MediaCommandTask task = new MediaCommandTask();
        try {
            return task.executeCmd(cmd);
        } finally {
            task.release();
        }
    }
}
