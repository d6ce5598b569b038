package com.zalsaza.toolbox.camera.utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Stand-in for the engine's camera capability check: Camera2 is worth using when the device has
 * a camera whose Camera2 support is above the legacy level.
 */
public final class CameraUtils {
    private CameraUtils() {
    }

    public static boolean supportsCamera2(Context context, Context appContext) {
        Context c = context != null ? context : appContext;
        CameraManager manager = c == null ? null : (CameraManager) c.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            for (String id : manager.getCameraIdList()) {
                Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level != null && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return true;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            return false;
        }
        return false;
    }
}
