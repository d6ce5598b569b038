/*
 * Wraps one CameraController and forwards nearly every camera operation to it. CameraFactory
 * chooses that controller when the manager is constructed. The choice is fixed at construction, so
 * prepareCamera only affects managers built after it runs. A process-wide instance comes from
 * getInstance. Several calls stamp timings into the DurationFormatter singleton around the
 * forwarded work, and getDisplayRotation is a standalone helper that converts an activity's
 * display rotation into degrees.
 */
package camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.zalsaza.api.config.TakePictureConfig;
import com.zalsaza.api.config.TakePictureParam;
import com.zalsaza.api.videorecord.CameraDataUtils;
import com.zalsaza.api.videorecord.CameraEventListener;
import com.zalsaza.toolbox.camera.core.CameraController;
import com.zalsaza.toolbox.camera.core.CameraStateListener;
import com.zalsaza.toolbox.camera.core.FaceDetectionListener;
import com.zalsaza.toolbox.camera.core.PictureCallback;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.toolbox.statistics.DurationFormatter;

public class CameraManager {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    public static volatile CameraManager instance;
    /**
     * Assigned in the constructor, with its implementation decided by CameraFactory at that
     * moment; nothing in this class replaces it later.
     */
    public CameraController camera;

    /**
     * The constructor is public, so managers can also be built outside the singleton, each with
     * its own controller.
     */
    public CameraManager() {

        camera = CameraFactory.createCamera();
    }

    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // Maps the Surface.ROTATION_* constants to degrees, so ROTATION_270 gives 270; any other
        // value leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Logger.info("CameraManagerX", "getDisplayRotation from activity:" + degrees);
        return degrees;
    }

    public static CameraManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating a manager.
        if (instance == null) {
            synchronized (CameraManager.class) {
                if (instance == null) {
                    instance = new CameraManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static and independent of any instance; the start and end marks under index 4 bracket only
     * the Camera2 usability check.
     */
    public static void prepareCamera(Context context) {
        DurationFormatter.getInstance().markStart(4, System.currentTimeMillis());
        CameraFactory.disableCamera2IfUnusable(context);
        DurationFormatter.getInstance().markEnd(4, System.currentTimeMillis());
    }


    /******************************************************************
     * 设置摄像头的重要状态、发生错误时的回调
     * <p>
     * Functional description: 设置摄像头的重要状态、发生错误时的回调
     * <p>
     * Parameters:
     * <p>
     * cameraListener [I] Camera Listener
     * <p>
     * Return: 无
     ******************************************************************/
    public void setCameraListener(PictureCallback cameraListener) {
        this.camera.setCameraListener(cameraListener);
    }

    /******************************************************************
     * 结束摄像头使用
     * <p>
     * Functional description: 结束摄像头使用,请在不使用时调用;
     * <p>
     * Parameters: 无
     * <p>
     * <p>
     * Return: 无
     ******************************************************************/
    public void release() {
        this.camera.release();
    }

    /******************************************************************
     * 触摸点对焦
     * <p>
     * Functional description: 触摸点对焦
     * <p>
     * Parameters:
     * <p>
     * touchX [I] 触摸点X坐标，相对于preview显示窗口
     * <p>
     * touchY [I] 触摸点Y坐标，相对于preview显示窗口
     * <p>
     * viewWidth [I] 触摸点所在的窗口宽度
     * <p>
     * viewHeight [I] 触摸点所在的窗口高度
     * <p>
     * needUpdateFocusMode [I] 是否需要回到连续对焦模式
     * <p>
     * <p>
     * Return: 无
     ******************************************************************/
    public void focusAt(float touchX, float touchY, int viewWidth, int viewHeight, boolean needUpdateFocusMode) {
        this.camera.focusAt(touchX, touchY, viewWidth, viewHeight, needUpdateFocusMode);
    }

    /******************************************************************
     * 获取摄像头ID
     * <p>
     * Functional description: 获取摄像头ID
     * <p>
     * Parameters: 无
     * <p>
     * <p>
     * Return: 当前摄像头ID
     ******************************************************************/
    public int getCameraId() {
        return this.camera.getCameraId();
    }

    /******************************************************************
     * 获取当前camera facing
     * <p>
     * Functional description: 获取当前camera facing
     * <p>
     * Parameters: 无
     * <p>
     * <p>
     * Return: 当前camera facing
     ******************************************************************/
    public CameraDataUtils.CameraFacing getFacing() {
        return this.camera.getFacing();
    }

    /******************************************************************
     * 获取preview宽度
     * <p>
     * Functional description: 获取preview宽度
     * <p>
     * Parameters: 无
     * <p>
     * <p>
     * Return: preview宽度
     ******************************************************************/
    public int getPreviewWidth() {
        return this.camera.getPreviewWidth();
    }

    /******************************************************************
     * 获取preview高度
     * <p>
     * Functional description: 获取preview高度
     * <p>
     * Parameters: 无
     * <p>
     * <p>
     * Return: preview高度
     ******************************************************************/
    public int getPreviewHeight() {
        return this.camera.getPreviewHeight();
    }

    public void initCamera(Context context) {

        // Fails fast on a null context, then hands the controller the application context rather
        // than the given one, such as an Activity.
        if (context == null) {
            throw new RuntimeException("init camera with null context");
        }

        this.camera.initCamera(context.getApplicationContext());
    }

    public void setAutoFocus(boolean isAutoFocus) {

        this.camera.setAutoFocus(isAutoFocus);
    }

    public void setTorch(boolean isTorchOn) {
        this.camera.setTorch(isTorchOn);

    }

    public void setPreviewCallback(FaceDetectionListener previewCallback) {
        this.camera.setPreviewCallback(previewCallback);
    }

    public void setPictureCallback(CameraStateListener pictureCallback) {
        this.camera.setPictureCallback(pictureCallback);
    }

    public void setCameraFacing(CameraDataUtils.CameraFacing facing) {

        this.camera.setCameraFacing(facing);
    }

    /**
     * The argument named faces is passed through unchanged as the zoom level.
     */
    public void setZoomLevel(int faces) {
        this.camera.setZoomLevel(faces);

    }

    /**
     * Unlike the other setters, this one returns the controller's boolean result to the caller.
     */
    public boolean setFlashMode(CameraDataUtils.FlashMode mode) {
        return this.camera.setFlashMode(mode);


    }

    public void setRecordListener(CameraEventListener listener) {
        this.camera.setRecordListener(listener);


    }

    public void configureTakePicture(TakePictureConfig config) {
        this.camera.configureTakePicture(config);

    }


    public void setPreviewRotation(int rotation) {
        this.camera.setPreviewRotation(rotation);

    }

    public long startPreview(CameraDataUtils.CaptureRequest request) {
        // Stamps index 0 with the current time before delegating, and returns the controller's
        // long result as is.
        DurationFormatter.getInstance().markStart(0, System.currentTimeMillis());
        return this.camera.startPreview(request);
    }

    public void bindPreviewTexture(SurfaceTexture surface) {
        // Index 1 brackets only the texture binding; if the controller throws, no end mark is
        // recorded.
        DurationFormatter.getInstance().markStart(1, System.currentTimeMillis());
        this.camera.bindPreviewTexture(surface);
        DurationFormatter.getInstance().markEnd(1, System.currentTimeMillis());
    }

    public void stopPreview() {
        this.camera.stopPreview();

    }

    public void takePicture(CameraDataUtils.CaptureRequest request, TakePictureConfig param) {
        // The request and the TakePictureConfig reach the controller unchanged; the same config
        // type is also accepted by configureTakePicture.
        this.camera.takePicture(request, param);

    }


    public void setPictureParam(TakePictureParam pictureParam) {
        this.camera.setPictureParam(pictureParam);

    }

}
