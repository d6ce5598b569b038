package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's video decoder handle (the stand-in engine opens none). */
public class SkyVideoDecoder extends SkyObject {
    public void close() {
        mNativeAddress = 0;
    }
}
