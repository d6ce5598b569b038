package com.zalsaza.svplayer;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.ImageFormat;
import android.media.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YuvProcessorTest {

    private static Image.Plane plane(int pixelStride, int rowStride, byte... data) {
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return pixelStride; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(data); }
        };
    }

    @Test
    public void yuv420ImageBecomesNv21() {
        // 4x2 picture whose chroma planes are interleaved (pixel stride 2), as camera frames are
        Image.Plane[] planes = {
                plane(1, 4, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8),
                plane(2, 4, (byte) 10, (byte) 20, (byte) 11, (byte) 21),
                plane(2, 4, (byte) 20, (byte) 11, (byte) 21, (byte) 0)};
        Image image = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return 4; }
            @Override public int getHeight() { return 2; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return planes; }
            @Override public void close() { }
        };
        byte[] nv21 = YuvProcessor.getDataFromImage(image, YuvProcessor.COLOR_FormatNV21);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11}, nv21);
    }
}
