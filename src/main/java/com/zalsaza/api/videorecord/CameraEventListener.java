package com.zalsaza.api.videorecord;

import elbedex.FaceDetectionInfo;

/**
 * Results of taking a picture: error 0 = done, -1 = failed.
 */
public interface CameraEventListener {
    void onTakenPicture(int error, String path);

    void onTakenThumbnailPicture(int error, String path);

    void onTakenFacePoint(FaceDetectionInfo info);
}
