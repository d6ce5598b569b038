package com.zalsaza.facedetection;

import android.hardware.Camera;

/**
 * Orientation of camera frames for the face engine: the frame's turn in quarter turns
 * (0..3, from the sensor orientation in degrees), and the mirror of the results (1 for the front
 * camera, 0 else).
 */
final class AdInfoMapper {
    private AdInfoMapper() {
    }

    static int getImageOrientation(int cameraId, int cameraOrientation) {
        return ((cameraOrientation % 360 + 360) % 360) / 90;
    }

    static int getResultRotation(int cameraId, int cameraOrientation) {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0;
    }
}
