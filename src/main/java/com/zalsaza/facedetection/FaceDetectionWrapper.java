/*
 * Wraps a native Venus2 face detector. The constructor reads the model paths from CommonManager
 * and checks that each file is readable. init creates one CPU face handle, and detectFaces fills
 * one reused result array for each camera frame. Two atomic flags guard init, so a second caller
 * returns at once instead of creating another handle. When the paths were unreadable, each
 * detectFaces call first fetches the paths again and retries init, so detection starts once the
 * model files appear. Until init succeeds, the returned array is null.
 */
package com.zalsaza.facedetection;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.venus.Venus2;
import com.zalsaza.common.CommonManager;
import com.zalsaza.toolbox.camera.core.CameraController;
import com.zalsaza.toolbox.log.Logger;
import util.FileUtils2;

import java.util.concurrent.atomic.AtomicBoolean;

public class FaceDetectionWrapper {
    public String[] modelPaths = null;
    /**
     * -1 means there is no native handle, and init treats it as failure.
     */
    public int faceId = -1;
    public boolean detectWithGPU = false;
    /**
     * Set only after a handle was created; initializing is true while an init call runs, and every
     * exit path of init clears it.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);
    public AtomicBoolean initializing = new AtomicBoolean(false);
    /**
     * Stays true when CommonManager returns no paths, since only a non-null array is checked in
     * the constructor.
     */
    public boolean validModelPath = true;

    /**
     * 0 makes detectFaces derive orientation from the camera; any other value uses the caller's
     * mirror index.
     */
    public int detectMode = -1;

    /**
     * Allocated once in init and reused for every frame, so callers get the same object each time
     * and its contents change on the next call.
     */
    public Venus2.VN2_FaceFrameDataArr faceData = null;


    public FaceDetectionWrapper(Context applicationContext) {
        modelPaths = CommonManager.getInstance().getFaceModelPaths();
        if (modelPaths == null) {
            Logger.w(TAG, "Paths of venus face detection model is null.");
        } else {
            validModelPath = checkModelPaths(modelPaths);
        }
    }

    /**
     * Stops at the first path FileUtils2 cannot read; an empty array yields true.
     */
    public final boolean checkModelPaths(String[] modelPaths) {
        boolean flag = true;
        for (int i = 0; i < modelPaths.length; ++i) {
            Logger.i(TAG, "checkModelPathValid path = " + modelPaths[i]);
            if (!FileUtils2.canRead(modelPaths[i])) {
                flag = false;
                Logger.d(TAG, "invalid face detection model path: " + modelPaths[i]);
                break;
            }
        }

        return flag;
    }

    public void init(boolean GPUEnabled, int detectMode) {
        Logger.l(TAG, "init face detection start with mode: " + detectMode + "," + initialized.get() + "," + initializing.get() + "thread = " + Thread.currentThread());
        if (initialized.get()) {
            return;
        }
        // getAndSet claims init atomically: only the caller that flips the flag from false to true
        // goes on.
        if (initializing.getAndSet(true)) {
            return;
        }
        detectWithGPU = GPUEnabled;
        this.detectMode = detectMode;

        if (!validModelPath) {
            Logger.l(TAG, "init face detection mValidModelPath: " + validModelPath);
            initializing.set(false);
            return;
        }
        // With GPU requested no handle is created, so faceId stays -1 and the check below ends
        // init as a failure.
        if (detectWithGPU) {
            Logger.w(TAG, "The GPU face detection is currently not supported.");
        } else {
            faceId = Venus2.createFace(modelPaths);
            if (faceId != -1) {
                Venus2.allowFaceAction(faceId, true);
                faceData = new Venus2.VN2_FaceFrameDataArr();
            }
        }

        if (faceId == -1) {
            Logger.e(TAG, "face detection initialize failed!");
            initializing.set(false);
            return;
        }

        initializing.set(false);
        initialized.set(true);
        Logger.l(TAG, "init face detection with mode: " + detectMode);
        Logger.l(TAG, "init face detection=" + faceId + ",detectWithGPU=" + detectWithGPU);
    }

    public final void reinitIfNeeded() {
        // Retries only when no init has succeeded or is running and the last check found an
        // unreadable path; it reuses the GPU flag and mode stored by the earlier init call.
        if (!initialized.get() && !initializing.get() && !validModelPath) {
            String[] paths = CommonManager.getInstance().getFaceModelPaths();
            if (paths != null) {
                validModelPath = checkModelPaths(paths);
                if (validModelPath) {
                    modelPaths = paths;
                    init(detectWithGPU, detectMode);
                }
            }
        }
    }

    public Venus2.VN2_FaceFrameDataArr detectFaces(byte[] data, int width, int height, int pix_fmt, CameraController cameraController, int mirrorByArrayIndex) {
        reinitIfNeeded();
        // The initializing check skips a frame while another thread is still inside init.
        if (initialized.get() && !initializing.get()) {
            long start = SystemClock.elapsedRealtime();
            Venus2.VN2_Image image = new Venus2.VN2_Image();
            if (detectMode == 0) {
                image.mode_fmt = 0;
                image.ori_fmt = AdInfoMapper.getImageOrientation(cameraController.cameraId, cameraController.cameraOrientation);
            } else {
                image.mode_fmt = 1;
                image.ori_fmt = mirrorByArrayIndex;
            }
            image.width = width;
            image.height = height;
            image.data = data;
            image.pix_fmt = pix_fmt;
            Venus2.setFacePoints(faceId, 278);
            // The count is cleared before the native call fills the shared array for this frame.
            faceData.facesNum = 0;
            Venus2.applyFaceCpu(faceId, image, faceData);
            Log.d(TAG, "updateFaceDetectionDataCpu applyFaceCpu time = " + (SystemClock.elapsedRealtime() - start));
            // Mode 0 derives the result rotation from the camera id and orientation; other modes
            // pass 0.
            int renderMirrorType = (detectMode == 0) ? AdInfoMapper.getResultRotation(cameraController.cameraId, cameraController.cameraOrientation) : 0;
            Venus2.processFaceResultRotate(faceId, faceData, renderMirrorType);
            Log.d(TAG, "doAllDetection mVenusID 278 = " + faceId + ", mDetectMode = " + detectMode + ", applyFaceCpu time = " + (SystemClock.elapsedRealtime() - start) + ",count = " +faceData.facesNum);
        }
        return faceData;
    }

    private static final String TAG = "FaceDetectionWrapper";
}
