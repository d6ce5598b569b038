package com.yy.skymedia;

/**
 * Stand-in for the SkyMedia SDK's base of timeline objects: a handle into the engine
 * (SkyEngine) and a name by which the timeline finds the object again.
 */
public class SkyObject {
    protected long mNativeAddress;
    private String mName = "";

    public long getNativeAddress() {
        return mNativeAddress;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
