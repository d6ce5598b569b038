package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's transition between two clips. */
public class SkyTransition extends SkyObject {
    public double duration;
}
