package readback;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/** Reads a 2D texture's RGBA pixels back through a frame buffer of its own. */
public class PixelReader {
    private final int[] frameBuffer = new int[1];
    private final ByteBuffer pixels;

    public PixelReader(int width, int height, boolean unused) {
        pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
    }

    public byte[] readRgba(int textureId, int width, int height) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        pixels.clear();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        byte[] out = new byte[Math.min(pixels.capacity(), width * height * 4)];
        pixels.rewind();
        pixels.get(out);
        return out;
    }
}
