package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's audio stream description (-1 = no stream). */
public class SkyAudioStream {
    public int streamIndex = -1;
    public double duration;
    public int sampleRate;
    public int channelCount;
}
