package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's error codes. */
public final class SkyErrorCode {
    public static final int Success = 0;
    public static final int Cancel = 1;
    public static final int InvalidParam = 2;
    public static final int IOError = 3;

    private SkyErrorCode() {
    }
}
