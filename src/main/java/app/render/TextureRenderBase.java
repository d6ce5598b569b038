package app.render;

import android.opengl.GLES20;

/**
 * A renderer that draws one texture of textureTarget (2D or external OES).
 */
public abstract class TextureRenderBase extends RenderBase {
    public int textureTarget = GLES20.GL_TEXTURE_2D;

    public TextureRenderBase() {
        init();
    }

    /** A new target takes another program, so the program is looked up again. */
    public void setTextureTarget(int target) {
        if (target != textureTarget) {
            textureTarget = target;
            programDirty = true;
        }
    }
}
