package com.zalsaza.toolbox.camera.core;

/**
 * A listener the camera keeps and hands on; it is told nothing here.
 */
public interface FaceDetectionListener {
}
