package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's audio parameters. */
public class SkyAudioParams {
    public int sampleRate = 44100;
    public int channelCount = 2;
    public int format = 1;
}
