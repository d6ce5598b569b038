package com.zalsaza.toolbox.camera.core;

import android.content.Context;

/**
 * Stand-in for the engine's controller over the Camera2 API: the camera stand-in of
 * CameraController, set up with the app context.
 */
public class Camera2Controller extends CameraController {
    public Camera2Controller(Context context) {
        initCamera(context);
    }
}
