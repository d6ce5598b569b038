package com.zalsaza.toolbox.camera.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;

import com.zalsaza.api.config.TakePictureConfig;
import com.zalsaza.api.config.TakePictureParam;
import com.zalsaza.api.videorecord.CameraDataUtils;
import com.zalsaza.api.videorecord.CameraEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the media engine's camera controller over the camera device, which this host
 * lacks. It keeps the camera's settings and listeners; a preview runs at 640x480 from the sensor,
 * and a taken picture is that sensor frame (there is no scene here: a plain grey frame with the
 * sensor's EXIF orientation, 90 degrees at the back and 270 at the front, as phones write it),
 * saved in the cache folder and handed to the engine's own picture post-processing
 * (BaseCameraObject), which reports to the record listener.
 */
public class CameraController {
    public int cameraId;
    public int cameraOrientation;
    private CameraDataUtils.CameraFacing facing;
    private Context context;
    private Device device;
    private boolean previewing;
    private int zoom;
    private int rotation;
    private boolean autoFocus;
    private boolean torch;
    private CameraDataUtils.FlashMode flashMode = CameraDataUtils.FlashMode.FlashOff;
    private CameraEventListener recordListener;
    private TakePictureParam pictureParam = new TakePictureParam();
    private TakePictureConfig pictureConfig;
    private PictureCallback cameraListener;
    private FaceDetectionListener previewCallback;
    private CameraStateListener stateListener;
    private SurfaceTexture previewTexture;
    private long captures;

    public CameraController() {
        this(CameraDataUtils.CameraFacing.FacingBack);
    }

    public CameraController(CameraDataUtils.CameraFacing facing) {
        setCameraFacing(facing);
    }

    public CameraDataUtils.CameraFacing getCameraFacing() {
        return facing;
    }

    public CameraDataUtils.CameraFacing getFacing() {
        return facing;
    }

    public boolean isFrontFacing() {
        return facing == CameraDataUtils.CameraFacing.FacingFront;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraFacing(CameraDataUtils.CameraFacing facing) {
        this.facing = facing;
        cameraId = isFrontFacing() ? 1 : 0;
        cameraOrientation = isFrontFacing() ? 270 : 90;
    }

    public void initCamera(Context context) {
        this.context = context;
    }

    public void release() {
        stopPreview();
        device = null;
    }

    public int getPreviewWidth() {
        return previewing ? 640 : 0;
    }

    public int getPreviewHeight() {
        return previewing ? 480 : 0;
    }

    public void focusAt(float x, float y, int viewWidth, int viewHeight, boolean needUpdateFocusMode) {
        autoFocus = !needUpdateFocusMode && autoFocus;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setTorch(boolean on) {
        torch = on;
    }

    public void setZoomLevel(int level) {
        zoom = Math.max(0, level);
    }

    public boolean setFlashMode(CameraDataUtils.FlashMode mode) {
        flashMode = mode;
        return true;
    }

    public void setPreviewRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setCameraListener(PictureCallback listener) {
        cameraListener = listener;
    }

    public void setPreviewCallback(FaceDetectionListener listener) {
        previewCallback = listener;
    }

    public void setPictureCallback(CameraStateListener listener) {
        stateListener = listener;
    }

    public void setRecordListener(CameraEventListener listener) {
        recordListener = listener;
    }

    public void configureTakePicture(TakePictureConfig config) {
        pictureConfig = config;
    }

    public void setPictureParam(TakePictureParam param) {
        pictureParam = param;
    }

    public void bindPreviewTexture(SurfaceTexture texture) {
        previewTexture = texture;
    }

    /** Starts the preview; returns its start time (ms), or -1 before initCamera. */
    public long startPreview(CameraDataUtils.CaptureRequest request) {
        if (context == null) {
            return -1;
        }
        device = new Device(context, facing, stateListener);
        device.cameraController = this;
        previewing = true;
        return System.currentTimeMillis();
    }

    public void stopPreview() {
        previewing = false;
    }

    public void takePicture(CameraDataUtils.CaptureRequest request, TakePictureConfig config) {
        if (!previewing || device == null) {
            if (recordListener != null) {
                recordListener.onTakenPicture(-1, null);
            }
            return;
        }
        device.setPictureConfig(config != null ? config : pictureConfig);
        device.setPictureParam(pictureParam);
        device.setPictureListener(recordListener);
        device.setPictureCallbackRef(cameraListener);
        device.setObserverRef(previewCallback);
        device.capturePhoto(request);
    }

    /** The sensor of this stand-in: writes its frame and runs the engine's post-processing. */
    private static final class Device extends BaseCameraObject {
        Device(Context context, CameraDataUtils.CameraFacing facing, CameraStateListener listener) {
            super(context, facing, listener);
        }

        @Override
        public long capturePhoto(CameraDataUtils.CaptureRequest request) {
            CameraController camera = cameraController;
            File file = new File(context.getCacheDir(), "camera_" + System.currentTimeMillis() + "_" + (++camera.captures) + ".jpg");
            try {
                Bitmap frame = Bitmap.createBitmap(camera.getPreviewWidth(), camera.getPreviewHeight(), Bitmap.Config.ARGB_8888);
                frame.eraseColor(0xff808080);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                ExifInterface exif = new ExifInterface(file.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(camera.isFrontFacing()
                        ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_ROTATE_90));
                exif.saveAttributes();
            } catch (IOException e) {
                notifyPictureResult(-1, file.getPath(), false);
                return -1;
            }
            picturePath = file.getPath();
            postProcessPicture(picturePath);
            return System.currentTimeMillis();
        }

        @Override
        public void setPictureParam(TakePictureParam param) {
            pictureParam = param;
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public void setPreviewTexture(SurfaceTexture st) {
        }

        @Override
        public int getRotation() {
            return cameraController.rotation;
        }

        @Override
        public void setRotation(int rotation) {
            cameraController.rotation = rotation;
        }

        @Override
        public void setZoomLevel(int level) {
            cameraController.setZoomLevel(level);
        }

        @Override
        public int getZoomLevel() {
            return cameraController.zoom;
        }

        @Override
        public int getMaxZoom() {
            return 0;
        }

        @Override
        public boolean isFlashSupported() {
            return false;
        }

        @Override
        public void setFlashEnabled(boolean enable) {
        }

        @Override
        public boolean setFlashMode(CameraDataUtils.FlashMode mode) {
            return cameraController.setFlashMode(mode);
        }

        @Override
        public void setMirror(boolean mirror) {
        }

        @Override
        public void focusAt(float tx, float ty, int vw, int vh, boolean closeTransSupport) {
            cameraController.focusAt(tx, ty, vw, vh, closeTransSupport);
        }
    }
}
