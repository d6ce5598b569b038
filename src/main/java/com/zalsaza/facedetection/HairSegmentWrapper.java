/*
 * Holds the setup state for a Venus2 hair segmentation model. The constructor takes the model
 * paths from CommonManager or falls back to one file under the app's files directory, and it marks
 * the path valid only if the first file is readable. init sets initialized only when that path is
 * valid and segmentId already holds a handle. deInit resets segmentId to -1. getSegmentMask
 * returns the stored mask field whether or not init succeeded.
 */
package com.zalsaza.facedetection;

import android.content.Context;

import com.venus.Venus2;
import com.zalsaza.common.CommonManager;
import com.zalsaza.toolbox.camera.core.CameraController;
import com.zalsaza.toolbox.log.Logger;
import util.FileUtils2;

import java.util.concurrent.atomic.AtomicBoolean;

public class HairSegmentWrapper {
    public String[] modelPaths = null;
    public int segmentId = -1;
    public boolean detectWithGPU = false;
    public AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Starts false, unlike the other wrappers, so only a readable first path lets init proceed.
     */
    public boolean validModelPath = false;


    public Venus2.VN2_Image segmentMask = null;


    public HairSegmentWrapper(Context applicationContext) {

        modelPaths = CommonManager.getInstance().getHairSegmentModelPaths();
        if (modelPaths == null) {
            Logger.w(TAG, "Paths of venus hair segment model is null.");

            modelPaths = new String[1];
            String modelPath1 = applicationContext.getApplicationContext().getFilesDir().getPath() + "/run39hair_seg_2019_08_02_17_29_22_BaseHW_384_256.vnmodel";
            modelPaths[0] = modelPath1;
            Logger.w(TAG, "Use default Path: " + modelPaths[0]);
        }

        // Only the first entry is checked; any further paths from CommonManager are not looked at.
        if (!FileUtils2.canRead(modelPaths[0])) {
            Logger.e(TAG, "Hair segment model can not read:" + modelPaths[0]);
        } else {
            validModelPath = true;
        }

    }

    /**
     * Resets segmentId without clearing initialized, so a following init returns at its first
     * check.
     */
    public void deInit() {
        if (!initialized.get()) {
            return;
        }
        if (detectWithGPU) {
            Logger.w(TAG, "The GPU hair segment is currently not supported.");
        }

        segmentId = -1;
        Logger.l(TAG, "deInit hair segmentId=" + segmentId + ",detectWithGPU=" + detectWithGPU);
    }

    public void init(boolean GPUEnabled) {
        if (initialized.get()) {
            return;
        }

        if (!validModelPath) {
            return;
        }
        if (GPUEnabled) {
            Logger.w(TAG, "The GPU hair segment is currently not supported.");
        }

        // Requires an existing handle; the GPU flag is stored only after this check passes.
        if (segmentId == -1) {
            Logger.e(TAG, "Hair segment initialize failed!");
            return;
        }
        detectWithGPU = GPUEnabled;

        initialized.set(true);
        Logger.l(TAG, "init hair segmentId=" + segmentId + ",detectWithGPU=" + GPUEnabled);
    }

    public Venus2.VN2_Image getSegmentMask(byte[] data, int width, int height, int pixFmt, CameraController cameraController) {
        if (!initialized.get()) {
            return segmentMask;
        }
        return segmentMask;
    }

    private static final String TAG = "VenusHairSegmentWrapper";

}
