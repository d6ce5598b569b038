package camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.BitmapFactory;

import org.robolectric.RuntimeEnvironment;

import com.zalsaza.api.config.AspectRatioType;
import com.zalsaza.api.config.TakePictureParam;
import com.zalsaza.api.videorecord.CameraDataUtils;
import com.zalsaza.api.videorecord.CameraEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import elbedex.FaceDetectionInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraManagerTest {

    @Test
    public void takenPictureIsTurnedUprightAndCroppedToTheAskedShape() {
        List<String> pictures = new ArrayList<>();
        CameraManager camera = CameraManager.getInstance();
        camera.initCamera(RuntimeEnvironment.getApplication());
        camera.setRecordListener(new CameraEventListener() {
            @Override
            public void onTakenPicture(int error, String path) {
                pictures.add(error + ":" + path);
            }

            @Override
            public void onTakenThumbnailPicture(int error, String path) {
            }

            @Override
            public void onTakenFacePoint(FaceDetectionInfo info) {
            }
        });
        TakePictureParam param = new TakePictureParam();
        param.g = AspectRatioType.ASPECT_RATIO_16_9;
        camera.setPictureParam(param);
        camera.setCameraFacing(CameraDataUtils.CameraFacing.FacingFront);
        camera.startPreview(new CameraDataUtils.CaptureRequest());
        camera.takePicture(new CameraDataUtils.CaptureRequest(), null);

        assertEquals(1, pictures.size());
        String path = pictures.get(0).substring(2);
        assertEquals("0:" + path, pictures.get(0));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        // the 640x480 sensor frame, cut to 16:9 (640x360) and turned upright
        assertEquals(360, size.outWidth);
        assertEquals(640, size.outHeight);
        camera.release();
    }
}
