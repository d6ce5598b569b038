package com.dralavo.venus;

/**
 * Face landmarks as written to the landmark file: x, y of each point in turn, in the engine's
 * point order.
 */
public final class LandmarkConverter {
    private LandmarkConverter() {
    }

    public static float[] convert(float[] landmarks) {
        return landmarks == null ? new float[0] : landmarks.clone();
    }
}
