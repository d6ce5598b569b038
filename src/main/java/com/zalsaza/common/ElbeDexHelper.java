package com.zalsaza.common;

import com.elbedex.ElbeDex;

/** Creates and destroys the ElbeDex context of a filter group. */
public final class ElbeDexHelper {
    private ElbeDexHelper() {
    }

    /** videoSizeAndRatio names the video the context renders for; the engine takes sizes per frame. */
    public static int createContext(String videoSizeAndRatio) {
        return ElbeDex.createContext();
    }

    public static void destroyContext(int context) {
        ElbeDex.destroyContext(context);
    }
}
