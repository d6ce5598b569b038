/*
 * Wraps an EGL core and one offscreen EGL surface created from it behind PlaybackControl. Each
 * constructor first obtains a core, either a default one or one shared through
 * EglCoreFactory.createShared, then calls init to build the surface. Every other method delegates
 * to that surface or core, so construction must have completed first. release frees the surface
 * before the core that created it.
 */
package media.render;

import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.glcore.core.EglCoreFactory;
import com.yy.skymedia.glcore.core.EglSurface;

public class DefaultPlaybackControl implements PlaybackControl {
    public EglCore core;
    public EglSurface renderer;

    /**
     * Defaults to a 10 by 10 offscreen surface.
     */
    public DefaultPlaybackControl() {
        this(10, 10);
    }

    /**
     * Final, so subclasses cannot override it while constructors call it; it overwrites the
     * renderer reference without releasing any earlier surface.
     */
    public final void init(int i, int i2) {
        this.renderer = this.core.createSurfaceBase();
        this.renderer.initOffscreen(i, i2);
    }

    @Override // media.render.PlaybackControl
    public boolean isActive() {
        return this.renderer.isActive();
    }

    @Override // media.render.PlaybackControl
    public void setPosition(long position) {
        this.renderer.setPosition(position);
    }

    @Override // media.render.PlaybackControl
    public void pause() {
        // Only makes the offscreen surface current; nothing is stopped here.
        this.renderer.makeCurrent();
    }

    @Override // media.render.PlaybackControl
    public EglCore getCore() {
        return this.core;
    }

    public void unbind() {
        this.renderer.releaseSurface();
    }

    @Override // media.render.PlaybackControl
    public void release() {
        unbind();
        this.core.release();
    }

    /**
     * The shared core ignores any caller size: the surface is always 10 by 10.
     */
    public DefaultPlaybackControl(Object obj, int i) {
        this.core = null;
        this.renderer = null;
        this.core = EglCoreFactory.createShared(obj, i);
        init(10, 10);
    }

    public DefaultPlaybackControl(int i, int i2) {
        this.core = null;
        this.renderer = null;
        this.core = EglCoreFactory.createDefault();
        init(i, i2);
    }
}
