package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's audio track. */
public class SkyAudioTrack extends SkyTrack {
    public SkyAudioTrack() {
    }
}
