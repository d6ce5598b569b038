package com.zalsaza.facedetection;

/**
 * Stand-in for the engine's accelerometer watcher (a device sensor): the device's direction as
 * the gesture detection reads it; no sensor is watched here, so it stays upright (0).
 */
final class Accelerometer {
    private Accelerometer() {
    }

    static int getDirection() {
        return 0;
    }
}
