/*
 * Converts planar YUV 4:2:0 frames to RGB on the GPU by drawing a quad with a YUV program; each
 * frame is a full-size Y plane followed by quarter-size U and V planes in one ByteBuffer.
 * drawFrame lazily runs initProgram to get the program, three textures and a vertex buffer object,
 * and rebuilds the interleaved vertex data when the frame or plane size changes. It then sets the
 * color-conversion uniforms, splits the buffer into three planes, uploads them and draws. A size
 * change sets textureSizeChanged so that the next upload reallocates texture storage.
 */
package app.render;

import android.opengl.GLES20;

import com.zalsaza.toolbox.gles.shaders.GLProgramManager;
import com.zalsaza.toolbox.gles.shaders.GLShaders;
import com.zalsaza.toolbox.gles.utils.GLTrace;
import com.zalsaza.toolbox.gles.utils.GLUtils;
import com.zalsaza.toolbox.gles.utils.GlTexture;
import com.zalsaza.toolbox.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class YuvToRgbRenderer extends RenderBase {
    public static final String TAG = "h";

    /**
     * One texture per plane: index 0 is Y, 1 is U and 2 is V, matching texture units 0 to 2 in
     * setupTextureData2.
     */
    public GlTexture inputTextures[] = new GlTexture[3];

    public int vertexBufferId = -1;
    public FloatBuffer vertexBuffer = null;

    public int frameWidth = 0;
    public int frameHeight = 0;
    /**
     * The plane size may be larger than the frame size, and frame size divided by plane size
     * scales the texture coordinates so that only the frame area is sampled.
     */
    public int planeWidth = 0;
    public int planeHeight = 0;

    public int fullRange = 0;
    public float colorConversionMatrix[] = new float[9];
    public ByteBuffer[] planeBuffers = null;

    public boolean initialized = false;
    /**
     * While true, uploadPlane allocates texture storage with glTexImage2D instead of updating it
     * with glTexSubImage2D.
     */
    public boolean textureSizeChanged = false;

    public YuvToRgbRenderer() {
        float[] initVertices = new float[16];

        vertexBuffer = ByteBuffer.allocateDirect(initVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(GLUtils.FULL_RECTANGLE_VERTICES).rewind();

        init();
    }

    @Override
    public void release() {
        super.release();
        deleteVertexBuffer();
        releaseTextures();
    }

    // Texture coordinates are truncated to two decimals.
    public void updateTexCoordScale(float[] vertexData) {
        // Example: a 1920x1080 frame in 2048x1088 planes gives 0.9375 and about 0.9926, which are
        // truncated to 0.93 and 0.99.
        float texX = (float) frameWidth / (float) planeWidth;
        float texY = (float) frameHeight / (float) planeHeight;

        float double_tex = (float) Math.floor(texX * 100.0) / 100.0f;
        float double_text = (float) Math.floor(texY * 100.0) / 100.0f;

        texX = double_tex;
        texY = double_text;

        // Each vertex is 4 floats (x, y, s, t), so s and t sit in slots 2-3, 6-7, 10-11 and 14-15,
        // for bottom-left, bottom-right, top-left and top-right in the same order as
        // setVertexPositions.
        vertexData[2] = 0.0f;
        vertexData[3] = 0.0f;
        vertexData[6] = texX;
        vertexData[7] = 0.0f;
        vertexData[10] = 0.0f;
        vertexData[11] = texY;
        vertexData[14] = texX;
        vertexData[15] = texY;
    }

    public void setVertexPositions(float[] vertexData) {
        // The quad spans -0.5 to 0.5 on both axes, in the bottom-left, bottom-right, top-left,
        // top-right order that GL_TRIANGLE_STRIP needs to form two triangles.
        float halfWidth = 0.5f;
        float halfHeight = 0.5f;

        vertexData[0] = -1.0f * halfWidth;  //left-down
        vertexData[1] = -1.0f * halfHeight;
        vertexData[4] = 1.0f * halfWidth;   //right-down
        vertexData[5] = -1.0f * halfHeight;
        vertexData[8] = -1.0f * halfWidth;  //left-top
        vertexData[9] = 1.0f * halfHeight;
        vertexData[12] = 1.0f * halfWidth;  //right-top
        vertexData[13] = 1.0f * halfHeight;
    }

    /**
     * Needs a current GL context; it uploads the 64 bytes of vertexBuffer once and unbinds, and
     * drawFrame rebinds the buffer by id.
     */
    public final void createVertexBuffer() {
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        vertexBufferId = buffers[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 64, vertexBuffer, GLES20.GL_STATIC_DRAW);
        GLTrace.checkGlError("glBufferData()");
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public final void createTextures() {
        // Each texture is created while its own unit is active: units 0, 1 and 2 for Y, U and V.
        int textureIds[] = {GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2};

        for (int i = 0; i < inputTextures.length; i++) {
            GLES20.glActiveTexture(textureIds[i]);
            inputTextures[i] = new GlTexture();
        }
    }

    public final void deleteVertexBuffer() {
        if (vertexBufferId != -1) {
            int[] buffers = {vertexBufferId};
            GLES20.glDeleteBuffers(1, buffers, 0);
            vertexBufferId = -1;
        }
    }

    public final void releaseTextures() {
        for (int i = 0; i < inputTextures.length; i++) {
            if (inputTextures[i] != null) {
                inputTextures[i].release();
            }

            inputTextures[i] = null;
        }
    }

    public final void initProgram() {
        // initialized is set only after the program, textures and buffer object all exist, so a
        // failed program lookup makes the next call try again.
        if (initialized) {
            return;
        }

        if (programManager == null) {
            programManager = new GLProgramManager();
            ownsProgramManager = true;
        }

        if (program == null) {
            program = programManager.getProgram(GLProgramManager.ProgramType.YUV_PROGRAM);
            if (program == null) {
                Logger.error(TAG, "I420 program init failed");
                return;
            }
        }

        createTextures();
        createVertexBuffer();

        initialized = true;
    }

    public final void logVertices(float[] vertexData) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("[GLYuvToRgbRenderer] frameSize:%dx%d, planeSize:%dx%d,\nVertex =\n", frameWidth, frameHeight, planeWidth, planeHeight));
        builder.append(String.format("%.6f, %.6f, %.6f, %.6f\n", vertexData[0], vertexData[1], vertexData[2], vertexData[3]));
        builder.append(String.format("%.6f, %.6f, %.6f, %.6f\n", vertexData[4], vertexData[5], vertexData[6], vertexData[7]));
        builder.append(String.format("%.6f, %.6f, %.6f, %.6f\n", vertexData[8], vertexData[9], vertexData[10], vertexData[11]));
        builder.append(String.format("%.6f, %.6f, %.6f, %.6f\n", vertexData[12], vertexData[13], vertexData[14], vertexData[15]));

        Logger.info(TAG, builder.toString());
    }

    public final void uploadPlane(int width, int height, ByteBuffer buffer,
                             int textureUnit, String uniformName,
                             int planeIndex, int textureId) {
        GLES20.glActiveTexture(textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        if (textureSizeChanged) {
            // Luminance rows take one byte per pixel, and the default unpack alignment of 4
            // expects each row to be padded to a multiple of 4 bytes. A width such as 90 (90 & 3 =
            // 2) therefore switches to byte alignment, while 360 keeps alignment 4.
            if ((width & 3) != 0) {
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            } else {
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
            }
            // Storage is allocated at the new size only after a size change; otherwise the texture
            // is overwritten in place, which needs the same width and height.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height,
                    0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer);
        } else {
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer);
        }

        program.setUniformInt(uniformName, planeIndex);
    }

    public void drawFrame(int width, int height, int planeWidth, int planeHeight, ByteBuffer buffer) {
        initProgram();

        // A zero plane size means the planes are exactly as large as the frame.
        if (planeWidth == 0) {
            planeWidth = width;
        }
        if (planeHeight == 0) {
            planeHeight = height;
        }

        // Comparing all four values to the stored ones means the vertex rebuild and texture
        // reallocation happen only on the first frame and on size changes.
        boolean sizeChanged = (width != frameWidth ||
                height != frameHeight ||
                planeWidth != this.planeWidth ||
                planeHeight != this.planeHeight);
        if (sizeChanged) {
            frameWidth = width;
            frameHeight = height;
            this.planeWidth = planeWidth;
            this.planeHeight = planeHeight;
            Logger.debug(this, " GLYuvToRgbRenderer mWidth:" + frameWidth + ", mHeight:" + frameHeight + ", mPlanWidth:" + this.planeWidth + ", mPlanHeight:" + this.planeHeight);

            uploadVertexData();
            textureSizeChanged = true;
        }

        setSizes(this.planeWidth, this.planeHeight, frameWidth, frameHeight);

        ensureProgram();

        GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        program.use();

        // Copy the model / view / projection matrix over.
        program.setUniformMatrix("uModelViewProjMatrix", 1, false, modelViewProjMatrix);

        // Copy the full range over.
        program.setUniformInt("uIsFullRange", fullRange);

        // Copy the YUV -> RGB matrix over.
        program.setUniformMatrix3("uColorConversionMatrix", 1, false, colorConversionMatrix);
        GLTrace.checkGlError("setUniformMatrix3fv()");

        // Enable the position vertex attribute.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        // Positions are the first 2 floats of each 16-byte vertex in the bound buffer object;
        // texture coordinates start 8 bytes in.
        GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue(), 2, GLES20.GL_FLOAT,
                false, 4 * 4, 0);
        GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
        GLTrace.checkGlError("glEnableVertexAttribArray()");

        // Enable the texture coordinate vertex attribute
        GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue(), 2, GLES20.GL_FLOAT,
                false, 4 * 4, 4 * 2);

        GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());
        GLTrace.checkGlError("glEnableVertexAttribArray()");

        // Uploads the three planes at plane size; if the buffer is too short it returns without
        // uploading, and the quad is still drawn.
        setupTextureData2(this.planeWidth, this.planeHeight, buffer);

        GLTrace.checkGlError("setupTextureData()");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLTrace.checkGlError("glDrawArrays()");

        GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
        GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        program.unuse();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Keeps the caller's array itself rather than a copy, so later edits to it reach the next
     * draw; fullRange is passed to the shader unchanged as an int.
     */
    public void setColorMatrix(int fullRange, float[] colorConversionMatrix) {
        this.fullRange = fullRange;
        this.colorConversionMatrix = colorConversionMatrix;
    }

    public final void setupTextureData2(int width, int height, ByteBuffer byteBuffer) {
        // Example for 640x480: frameSize is 307200 bytes of Y and qFrameSize is 76800 bytes each
        // for U and V, so at least 460800 bytes are required.
        int frameSize = width * height;
        int qFrameSize = frameSize >> 2;
        try {
            // A buffer that is too short skips the upload and leaves textureSizeChanged set, so
            // the next full frame still reallocates storage.
            if (byteBuffer.limit() < frameSize * 3 / 2) {
                return;
            }

            int lastFrameBufferPos = byteBuffer.position();
            int lastFrame = lastFrameBufferPos + frameSize;
            // Each plane is copied by raising the limit one plane further, because put(ByteBuffer)
            // copies from position to limit and advances the position. Afterwards the source's
            // position and limit both sit at the end of the V plane.
            byteBuffer.limit(lastFrame);

            // The plane buffers are allocated at the first frame's size and allocated again
            // whenever a larger frame arrives.
            if (planeBuffers == null || planeBuffers[0].capacity() < frameSize) {
                planeBuffers = new ByteBuffer[3];
                planeBuffers[0] = ByteBuffer.allocateDirect(frameSize).order(ByteOrder.nativeOrder());
                planeBuffers[1] = ByteBuffer.allocateDirect(qFrameSize).order(ByteOrder.nativeOrder());
                planeBuffers[2] = ByteBuffer.allocateDirect(qFrameSize).order(ByteOrder.nativeOrder());
            }
            planeBuffers[0].clear();
            // rewind moves the position back to 0 so the upload reads the plane from its start.
            planeBuffers[0] = (ByteBuffer) planeBuffers[0].put(byteBuffer).rewind();

            byteBuffer.limit(lastFrame + qFrameSize);
            planeBuffers[1].clear();
            planeBuffers[1] = (ByteBuffer) planeBuffers[1].put(byteBuffer).rewind();

            byteBuffer.limit(lastFrame + qFrameSize + qFrameSize);
            planeBuffers[2].clear();
            planeBuffers[2] = (ByteBuffer) planeBuffers[2].put(byteBuffer).rewind();

            uploadPlane(width, height, planeBuffers[0], GLES20.GL_TEXTURE0, "uInputTextureY", 0, inputTextures[0].getTextureId());
            // U and V are half the width and half the height, and odd sizes round down; for
            // example, 641 wide gives 320.
            uploadPlane(width >> 1, height >> 1, planeBuffers[1], GLES20.GL_TEXTURE1, "uInputTextureU", 1, inputTextures[1].getTextureId());
            uploadPlane(width >> 1, height >> 1, planeBuffers[2], GLES20.GL_TEXTURE2, "uInputTextureV", 2, inputTextures[2].getTextureId());

            // Cleared only after all three planes are uploaded, so later frames of the same size
            // use glTexSubImage2D.
            textureSizeChanged = false;
        } catch (Exception e) {
            Logger.info(TAG, "setupTextureData error:" + e.getMessage());
        }
    }

    public final void uploadVertexData() {
        float[] vertexData = new float[GLUtils.FULL_RECTANGLE_FLIPPED_VERTICES.length];
        vertexBuffer.put(GLUtils.FULL_RECTANGLE_FLIPPED_VERTICES).rewind();

        // The two helpers fill all 16 slots they index, and these values then replace the contents
        // of vertexBuffer.
        updateTexCoordScale(vertexData);
        setVertexPositions(vertexData);

        vertexBuffer.put(vertexData).rewind();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        // Uploads the full 64 bytes again into the buffer object that createVertexBuffer made.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 64, vertexBuffer, GLES20.GL_STATIC_DRAW);
        GLTrace.checkGlError("glBufferData()");
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        logVertices(vertexData);
    }
}
