package com.zalsaza.mediaprocess;

/**
 * Stand-in for the engine's audio mixer of an export (native), which can't be had here: it takes
 * the length of the export and the pure audio track to lay under it, and mixing makes that the
 * export's audio track (mixedAudioPath, mixedDuration, in seconds); it encodes nothing.
 */
public class AudioMixer {
    private double duration;
    private String pureAudioPath;
    public String mixedAudioPath;
    public double mixedDuration;

    public void setDuration(double seconds) {
        duration = seconds;
    }

    public void setPureAudioPath(String path) {
        pureAudioPath = path;
    }

    public void mix() {
        mixedAudioPath = pureAudioPath;
        mixedDuration = duration;
    }
}
