/*
 * Binds an EGL window surface to a caller-supplied target, such as an Android Surface or
 * SurfaceHolder, and implements RenderControl by delegating to it. A constructor creates or
 * accepts an EglCore, then initRenderer creates the surface from that core and attaches the
 * target. The surface field remembers the target so releaseSurface can free it later. setSurface
 * swaps targets in place, and destroy tears down the surface and then the core.
 */
package media.render;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.zalsaza.toolbox.log.Logger;

import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.glcore.core.EglCoreFactory;
import com.yy.skymedia.glcore.core.EglSurface;

public class SurfaceRenderer implements RenderControl {
    public static final String TAG = "d";
    public EglCore core = null;
    public EglSurface renderer = null;
    /**
     * Current render target, updated by setSurface and set to null only by releaseSurface(true).
     */
    public Object surface;

    public SurfaceRenderer(Object obj) {
        this.surface = obj;
        this.core = EglCoreFactory.createDefault();
        initRenderer(obj);
    }

    /**
     * Final, so constructors can call it without a subclass override running before construction
     * ends.
     */
    public final void initRenderer(Object obj) {
        this.renderer = this.core.createSurfaceBase();
        this.renderer.attachSurface(obj);
    }

    @Override // media.render.RenderControl
    public boolean isActive() {
        return this.renderer.isActive();
    }

    @Override // media.render.RenderControl
    public void setPosition(long position) {
        this.renderer.setPosition(position);
    }

    @Override // media.render.RenderControl
    public void makeCurrent() {
        this.renderer.makeCurrent();
    }

    @Override // media.render.RenderControl
    public void detach() {
        this.renderer.makeNoSurface();
    }

    @Override // media.render.RenderControl
    public void releaseSurface(boolean z) {
        this.renderer.releaseSurface();
        // When true, also releases the native Android Surface behind the target; for any other
        // object type the reference is only dropped. With false, the target stays referenced.
        if (z) {
            Object obj = this.surface;
            if (obj != null) {
                if (obj instanceof SurfaceHolder) {
                    ((SurfaceHolder) obj).getSurface().release();
                } else if (obj instanceof Surface) {
                    ((Surface) obj).release();
                }
                this.surface = null;
            }
        }
    }

    @Override // media.render.RenderControl
    public void setSurface(Object obj) {
        // A null target is only logged, and the currently attached surface stays in place;
        // otherwise the old EGL surface is released before the new target is attached and made
        // current.
        if (obj != null) {
            this.renderer.releaseSurface();
            this.renderer.attachSurface(obj);
            this.renderer.makeCurrent();
            this.surface = obj;
            return;
        }
        Logger.e(TAG, "newEglCore is not getInstance of EglCore");
    }

    @Override // media.render.RenderControl
    public void destroy(boolean z) {
        // The surface must go before the core it was created from.
        releaseSurface(z);
        this.core.release();
    }

    /**
     * Uses the caller's core instead of creating one, yet destroy still releases that core.
     */
    public SurfaceRenderer(Object obj, EglCore core) {
        this.surface = obj;
        this.core = core;
        initRenderer(obj);
    }
}
