package com.zalsaza.api.videorecord;

/**
 * The camera's value types.
 */
public final class CameraDataUtils {
    private CameraDataUtils() {
    }

    public enum CameraFacing {
        FacingBack,
        FacingFront
    }

    public enum FlashMode {
        FlashOff
    }

    public enum CameraResolutionMode {
        CAMERA_RESOLUTION_PRECISE_MODE
    }

    /** One preview or capture request; the camera hands it on as it is. */
    public static class CaptureRequest {
    }
}
