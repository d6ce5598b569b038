package com.yy.skymedia.glcore;

import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.glcore.core.EglSurface;

/**
 * A pbuffer surface of the given size.
 */
public class OffscreenSurface extends EglSurface {
    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        initOffscreen(width, height);
    }

    public void release() {
        releaseSurface();
    }
}
