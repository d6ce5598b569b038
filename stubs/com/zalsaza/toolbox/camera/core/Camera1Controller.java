package com.zalsaza.toolbox.camera.core;

/**
 * Stand-in for the engine's controller over the old camera API: the camera stand-in of
 * CameraController.
 */
public class Camera1Controller extends CameraController {
}
