package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's effect message callback. */
public interface SkyOFMessageCallback {
    String onMessage(String msg);
}
