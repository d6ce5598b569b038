package app.render;

import android.opengl.Matrix;

import com.zalsaza.toolbox.gles.shaders.GLProgram;
import com.zalsaza.toolbox.gles.shaders.GLProgramManager;

/**
 * What the renderers share: their program (from a program manager, which they release when they
 * made it themselves), the clear colour, and the model-view-projection matrix that fits the
 * source into the target.
 */
public abstract class RenderBase {
    public GLProgramManager programManager;
    public boolean ownsProgramManager;
    public GLProgram program;
    public boolean programDirty;
    public float clearRed;
    public float clearGreen;
    public float clearBlue;
    public float clearAlpha = 1f;
    public float[] modelViewProjMatrix = new float[16];

    /** Starts with the identity matrix. */
    public void init() {
        Matrix.setIdentityM(modelViewProjMatrix, 0);
    }

    /** Gets the program for the next draw. */
    public void ensureProgram() {
    }

    /**
     * Scales the unit quad (-0.5..0.5) so that a source of srcWidth x srcHeight fills the
     * target of dstWidth x dstHeight in its shorter side and keeps its shape.
     */
    public void setSizes(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        Matrix.setIdentityM(modelViewProjMatrix, 0);
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            return;
        }
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) dstWidth / dstHeight;
        float scaleX = 2f;
        float scaleY = 2f;
        if (srcAspect > dstAspect) {
            scaleY = 2f * dstAspect / srcAspect;
        } else {
            scaleX = 2f * srcAspect / dstAspect;
        }
        Matrix.scaleM(modelViewProjMatrix, 0, scaleX, scaleY, 1f);
    }

    public void release() {
        if (ownsProgramManager && programManager != null) {
            programManager.release();
        }
        programManager = null;
        ownsProgramManager = false;
        program = null;
    }
}
