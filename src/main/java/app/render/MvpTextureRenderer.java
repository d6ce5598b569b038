package app.render;

import android.opengl.Matrix;

import com.zalsaza.toolbox.video.VideoModeUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture into a target of another size: turned by an angle, flipped, cut to a crop
 * field of the video, and fitted by the video mode (stretched, or covering the target with its
 * shape kept).
 */
public class MvpTextureRenderer extends TextureRenderer {
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private VideoModeUtils.VideoMode videoMode = VideoModeUtils.VideoMode.ScacleToFill;
    private float angle;
    private boolean flipX;
    private boolean flipY;
    private final float[] texCoords = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private final FloatBuffer vertexBuffer = buffer(QUAD);
    private final FloatBuffer texBuffer = buffer(texCoords);
    private final float[] mvpMatrix = new float[16];

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).rewind();
        return buffer;
    }

    public void setVideoMode(VideoModeUtils.VideoMode videoMode) {
        this.videoMode = videoMode;
    }

    /** Degrees, counter-clockwise. */
    public void setRotateAngle(float angle) {
        this.angle = angle;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    /** Shows only the cropWidth x cropHeight field at (cropX, cropY) of a videoWidth x videoHeight video. */
    public void setCropField(int cropX, int cropY, int cropWidth, int cropHeight, int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        setClipRange((float) cropX / videoWidth, (float) (cropX + cropWidth) / videoWidth,
                (float) cropY / videoHeight, (float) (cropY + cropHeight) / videoHeight);
    }

    /** Shows only the part of the texture from xStart to xEnd and yStart to yEnd (0..1). */
    public void setClipRange(float xStart, float xEnd, float yStart, float yEnd) {
        float[] coords = {xStart, yStart, xEnd, yStart, xStart, yEnd, xEnd, yEnd};
        System.arraycopy(coords, 0, texCoords, 0, coords.length);
        texBuffer.put(texCoords).rewind();
    }

    public int getTextureTarget() {
        return textureTarget;
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        clearRed = red;
        clearGreen = green;
        clearBlue = blue;
        clearAlpha = alpha;
    }

    /** Draws upside down when flip is set (as a flip on Y for this one draw). */
    public void drawTextureWithFlip(int textureId, float[] texMatrix, int srcWidth, int srcHeight, int dstWidth, int dstHeight, boolean flip) {
        boolean flipped = flipY;
        flipY = flipped != flip;
        drawTexture(textureId, texMatrix, srcWidth, srcHeight, dstWidth, dstHeight);
        flipY = flipped;
    }

    public void drawTexture(int textureId, float[] texMatrix, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.rotateM(mvpMatrix, 0, angle, 0f, 0f, 1f);
        if (videoMode == VideoModeUtils.VideoMode.AspectFill && srcWidth > 0 && srcHeight > 0
                && dstWidth > 0 && dstHeight > 0) {
            boolean turned = Math.round(angle / 90f) % 2 != 0;
            float width = turned ? srcHeight : srcWidth;
            float height = turned ? srcWidth : srcHeight;
            float scale = Math.max(dstWidth / width, dstHeight / height);
            float scaleX = width * scale / dstWidth;
            float scaleY = height * scale / dstHeight;
            Matrix.scaleM(mvpMatrix, 0, turned ? scaleY : scaleX, turned ? scaleX : scaleY, 1f);
        }
        Matrix.scaleM(mvpMatrix, 0, flipX ? -1f : 1f, flipY ? -1f : 1f, 1f);
        draw(textureId, vertexBuffer, 2, texBuffer, 2, mvpMatrix, texMatrix);
    }
}
