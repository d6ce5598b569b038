package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YuvToRgbRendererTest {

    @Test
    public void paddedI420FrameIsSplitIntoPlanesAndCroppedToItsVisibleWidth() {
        // a 6x2 frame in 8x2 planes: 16 bytes of Y, 4 of U, 4 of V
        ByteBuffer frame = ByteBuffer.allocate(24);
        for (int i = 0; i < 24; i++) {
            frame.put(i, (byte) i);
        }
        YuvToRgbRenderer renderer = new YuvToRgbRenderer();
        renderer.drawFrame(6, 2, 8, 2, frame);

        assertEquals(16, renderer.planeBuffers[1].get(0));
        assertEquals(20, renderer.planeBuffers[2].get(0));
        // 6 of 8 columns are shown: s reaches 0.75 on the right-hand vertices
        assertEquals(0.75f, renderer.vertexBuffer.get(6), 0f);
        assertEquals(0.5f, renderer.vertexBuffer.get(4), 0f);

        // the stream switches to a larger 8x4 frame: 32 bytes of Y, 8 of U, 8 of V
        ByteBuffer larger = ByteBuffer.allocate(48);
        for (int i = 0; i < 48; i++) {
            larger.put(i, (byte) (50 + i));
        }
        renderer.drawFrame(8, 4, 8, 4, larger);
        assertEquals(50, renderer.planeBuffers[0].get(0));
        assertEquals(82, renderer.planeBuffers[1].get(0));
        assertEquals(90, renderer.planeBuffers[2].get(0));
        renderer.release();
    }
}
