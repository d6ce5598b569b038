/*
 * Sets up Venus2 gesture detection along the same lines as the face wrapper. Model paths come from
 * CommonManager or, when it has none, from three files in the app's files directory, and every one
 * must be readable before init goes further. init marks the wrapper ready only when gestureId
 * already holds a handle, and it then allocates the reused result array. reinitIfNeeded repeats
 * the path check and init while the wrapper is not ready. detectGestures resets the result count
 * and returns that array, which stays null until init succeeds.
 */
package com.zalsaza.facedetection;

import android.content.Context;

import com.venus.Venus2;
import com.zalsaza.common.CommonManager;
import com.zalsaza.toolbox.camera.core.CameraController;
import com.zalsaza.toolbox.log.Logger;
import util.FileUtils2;

import java.util.concurrent.atomic.AtomicBoolean;

public class GestureDetectionWrapper {
    public int gestureId = -1;
    public String[] modelPaths = null;
    /**
     * Set only by init on success and cleared by deInit; there is no separate in-progress flag
     * here.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);
    public Venus2.VN2_GestureFrameDataArr gestureData = null;
    public boolean validModelPath = true;
    public boolean detectWithGPU = false;

    public GestureDetectionWrapper(Context applicationContext) {
        modelPaths = CommonManager.getInstance().getGestureModelPaths();
        if (modelPaths == null) {
            Logger.l(TAG, "Use default gesture model path.");
            // The fallback always has three entries, in the order detection, tracking,
            // classification.
            modelPaths = new String[3];
            String modelFolder = applicationContext.getApplicationContext().getFilesDir().getPath();
            modelPaths[0] = modelFolder + "/gesture_detection_20200210.vnmodel";
            modelPaths[1] = modelFolder + "/gesture_tracking_20200210.vnmodel";
            modelPaths[2] = modelFolder + "/gesture_classification_20200221.vnmodel";
        }
        validModelPath = checkModelPaths(modelPaths);
    }

    /**
     * Stops at the first unreadable path; an empty array passes.
     */
    public final boolean checkModelPaths(String[] modelPaths) {
        boolean flag = true;
        for (int i = 0; i < modelPaths.length; ++i) {
            if (!FileUtils2.canRead(modelPaths[i])) {
                flag = false;
                Logger.d(TAG, "invalid gesture detection model path: " + modelPaths[i]);
                break;
            }
        }

        return flag;
    }

    /**
     * Only the flag is cleared; gestureId keeps its value, so a later init finds it set and
     * allocates a fresh result array.
     */
    public void deInit() {
        if (!initialized.get()) {
            return;
        }
        Logger.l(TAG, "Gesture deInit");
        initialized.set(false);
        // need to call destours func to destroy gesture handler.
        Logger.l(TAG, "destroy");
    }

    public void init(boolean GPUEnabled) {
        if (initialized.get()) {
            return;
        }
        // The GPU flag is stored before the path check so reinitIfNeeded can pass it back into
        // init.
        detectWithGPU = GPUEnabled;

        if (!validModelPath) {
            return;
        }
        Logger.l(TAG, "Gesture init:" + GPUEnabled);
        if (detectWithGPU) {
            Logger.w(TAG, "The GPU gesture detection is currently not supported.");
        } else {
            if (gestureId != -1) {
                gestureData = new Venus2.VN2_GestureFrameDataArr();
            }
        }

        if (gestureId == -1) {
            Logger.e(TAG, "gesture detection initialize failed!");
            return;
        }

        initialized.set(true);
        Logger.l(TAG, "init gesture detection=" + gestureId + ",detectWithGPU=" + GPUEnabled);
    }

    // retries initialization once the gesture model paths become valid.
    public final void reinitIfNeeded() {
        if (initialized.get()) {
            return;
        }

        // Paths are fetched again only when the last check failed; with valid paths and a failed
        // init, nothing is retried here.
        if (!validModelPath) {
            String[] paths = CommonManager.getInstance().getGestureModelPaths();
            if (paths != null) {
                validModelPath = checkModelPaths(paths);
                if (validModelPath) {
                    modelPaths = paths;
                    init(detectWithGPU);
                }
            }
        }
    }

    public Venus2.VN2_GestureFrameDataArr detectGestures(byte[] data, int width, int height, int pixFmt, CameraController cameraController) {
        reinitIfNeeded();
        if (!initialized.get()) {
            return gestureData;
        }

        // The count on the shared array is cleared before it is returned.
        gestureData.count = 0;

        Accelerometer.getDirection();

        cameraController.getCameraFacing();


        return gestureData;
    }

    public static final String TAG = "j";
}
