package com.zalsaza.facedetection;

import android.content.Context;

import com.elbedex.ElbeDex;
import com.venus.Venus2;

import elbedex.FaceDetectionInfo;

/**
 * Runs face detection on pictures through one FaceDetectionWrapper (CPU, results in picture
 * order) and keeps the last result as a FaceDetectionInfo. Preview and recording each have their
 * own manager.
 */
public class FaceDetectionManager {
    private static FaceDetectionManager sInstance;
    private static FaceDetectionManager sRecordInstance;

    private final FaceDetectionWrapper faceWrapper;
    private final FaceDetectionInfo info = new FaceDetectionInfo();
    private boolean faceEnabled;
    private boolean gestureEnabled;
    private boolean segmentEnabled;
    private boolean eyeEnabled;
    /** The last hair and body masks; no segmenter of this manager fills them yet. */
    private Venus2.VN2_Image hairImage;
    private Venus2.VN2_Image bodyImage;

    private FaceDetectionManager(Context context) {
        faceWrapper = new FaceDetectionWrapper(context.getApplicationContext());
    }

    public static synchronized FaceDetectionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FaceDetectionManager(context);
        }
        return sInstance;
    }

    public static synchronized FaceDetectionManager getInstanceForRecord(Context context) {
        if (sRecordInstance == null) {
            sRecordInstance = new FaceDetectionManager(context);
        }
        return sRecordInstance;
    }

    /**
     * Detects the faces of an RGBA (rgba true) or NV21 picture; mirror is the engine's mirror of
     * the picture's rows, flip whether the results are mirrored back.
     */
    public synchronized void detect(byte[] data, int width, int height, boolean rgba, int mirror, boolean flip) {
        info.reset();
        faceWrapper.init(false, 1);
        Venus2.VN2_FaceFrameDataArr faces = faceWrapper.detectFaces(data, width, height, rgba ? 1 : 0, null, mirror);
        if (faces == null) {
            return;
        }
        if (flip) {
            Venus2.processFaceResultRotate(faceWrapper.faceId, faces, 1);
        }
        info.width = width;
        info.height = height;
        info.faceCount = faces.facesNum;
        info.landmarks = new float[faces.facesNum][];
        info.frameData = new ElbeDex.OF_FrameData();
        info.frameData.faceFrameDataArr = new ElbeDex.OF_FaceFrameData[faces.facesNum];
        for (int i = 0; i < faces.facesNum; i++) {
            info.landmarks[i] = faces.facesArr[i].faceLandmarks.clone();
            info.frameData.faceFrameDataArr[i] = new ElbeDex.OF_FaceFrameData();
            info.frameData.faceFrameDataArr[i].facePoints = faces.facesArr[i].faceLandmarks.clone();
        }
    }

    public synchronized FaceDetectionInfo getFaceDetectionInfo() {
        return info;
    }

    /** The last detection result (the effects read it for the frame being drawn). */
    public synchronized FaceDetectionInfo fetchDetectionInfo(boolean latest) {
        return info;
    }

    public Venus2.VN2_Image getHairImage() {
        return hairImage;
    }

    public Venus2.VN2_Image getBodyImage() {
        return bodyImage;
    }

    public boolean isFaceEnabled() {
        return faceEnabled;
    }

    public void setFaceEnabled(boolean enabled) {
        faceEnabled = enabled;
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    public boolean isSegmentEnabled() {
        return segmentEnabled;
    }

    public void setSegmentEnabled(boolean enabled) {
        segmentEnabled = enabled;
    }

    public boolean isEyeEnabled() {
        return eyeEnabled;
    }

    public void setEyeEnabled(boolean enabled) {
        eyeEnabled = enabled;
    }
}
