/*
 * Draws one textured quad with a shader program that depends on the texture target, either a
 * regular 2D texture or an external OES texture. drawFrame first calls ensureProgram, which lazily
 * creates a program manager and picks the program. It then sets the two matrices and points the
 * position and texture-coordinate attributes at client-side buffers. Finally it binds the texture
 * on unit 0, draws a four-vertex strip and unbinds everything.
 */
package app.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zalsaza.toolbox.gles.shaders.GLProgramManager;
import com.zalsaza.toolbox.gles.shaders.GLShaders;

import java.nio.FloatBuffer;

public class TextureRenderer extends TextureRenderBase {

    @Override
    public void release() {
        super.release();
    }

    /**
     * The program is chosen again only when none is set or programDirty is raised. A target other
     * than the two handled leaves program as it was, and programDirty is cleared either way, so a
     * first call with such a target leaves program null.
     */
    public final void ensureProgram(){
        if (programManager == null) {
            programManager = new GLProgramManager();
            ownsProgramManager = true;
        }

        if (program == null || programDirty) {
            if (textureTarget == GLES20.GL_TEXTURE_2D) {
                program = programManager.getProgram(GLProgramManager.ProgramType.ORIGIN_TEXTURE_PROGRAM);
            }else if(textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES){
                program = programManager.getProgram(GLProgramManager.ProgramType.ORIGIN_TEXTURE_EXT_PROGRAM);
            }

            programDirty = false;
        }
    }

    /**
     * Same as drawFrame with clearFrame true, so every call wipes the color and depth buffers
     * first.
     */
    public void draw(int textureId, FloatBuffer vertexBuffer, int coordsPerVertex,
                     FloatBuffer texVertexBuffer, int coordsPerTexVertex,
                     float[] mvpMatrix, float[] texMatrix) {
        drawFrame(textureId, vertexBuffer, coordsPerVertex,
                texVertexBuffer, coordsPerTexVertex, mvpMatrix, texMatrix, true);
    }

    public void drawFrame(int textureId, FloatBuffer vertexBuffer, int coordsPerVertex,
                          FloatBuffer texVertexBuffer, int coordsPerTexVertex,
                          float[] mvpMatrix, float[] texMatrix, boolean clearFrame) {

        ensureProgram();

        // Reached when no program matched the texture target; nothing is cleared or drawn.
        if (program == null) {
            return;
        }

        if (clearFrame) {
            GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
        program.use();

        // Copy the model / view / projection matrix over.
        program.setUniformMatrix("uModelViewProjMatrix", 1, false, mvpMatrix);

        // Copy the texture transformation matrix over.
        program.setUniformMatrix("uTextureMatrix", 1, false, texMatrix);

        // Enable the position vertex attribute.
        GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue(), coordsPerVertex,
                GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
        // Enable the texture coordinate vertex attribute.
        GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue(), coordsPerTexVertex,
                GLES20.GL_FLOAT, false, 0, texVertexBuffer);
        GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());

        // Unit 0 here has to match the sampler value 0 set below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);

        // Set the texture sampler to texture unit 0.
        program.setUniformInt("uInputImageTexture", 0);

        // Draw the rect.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes are disabled and the texture unbound after the draw, so state set here does
        // not carry into later GL calls by other code.
        GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
        GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());
        GLES20.glBindTexture(textureTarget, 0);
        program.unuse();
    }
}
