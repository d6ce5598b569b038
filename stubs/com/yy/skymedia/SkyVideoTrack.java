package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's video track. */
public class SkyVideoTrack extends SkyTrack {
    public SkyVideoTrack() {
    }
}
