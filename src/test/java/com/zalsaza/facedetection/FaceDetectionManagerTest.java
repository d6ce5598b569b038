package com.zalsaza.facedetection;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dralavo.venus.ModelAssetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;

import elbedex.FaceDetectionInfo;
import tv.athena.util.RuntimeInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceDetectionManagerTest {

    /** RGBA bytes of a sky-blue picture, with a skin-coloured oval when face is set. */
    private static byte[] picture(boolean face) {
        ByteBuffer rgba = ByteBuffer.allocate(60 * 80 * 4);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 60; x++) {
                double dx = (x - 30) / 15.0, dy = (y - 35) / 20.0;
                rgba.putInt(face && dx * dx + dy * dy <= 1 ? 0xe0ac8aff : 0x87ceebff);
            }
        }
        return rgba.array();
    }

    @Test
    public void faceOfAPictureGets278Points() {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeInfo.appContext(app);
        ModelAssetUtils.INSTANCE.copyModelAssets(app);
        FaceDetectionManager manager = FaceDetectionManager.getInstance(app);

        manager.detect(picture(true), 60, 80, true, 0, false);
        FaceDetectionInfo info = manager.getFaceDetectionInfo();
        assertEquals(1, info.faceCount);
        assertEquals(278 * 2, info.frameData.faceFrameDataArr[0].facePoints.length);

        manager.detect(picture(false), 60, 80, true, 0, false);
        assertEquals(0, manager.getFaceDetectionInfo().faceCount);
    }
}
