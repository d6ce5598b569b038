package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's export parameters. */
public class SkyEncodingParams {
    public int videoBitRate;
    public boolean isVideoHardencode;
    public SkyVideoParams videoParams;
    public SkyAudioParams audioParams;
}
