package com.elbedex;

/**
 * Stand-in for the ElbeDex native effect engine, which can't be had here: only the frame data
 * that detection hands to the effects (face points a face, in 0..1 picture coordinates).
 */
public final class ElbeDex {
    private ElbeDex() {
    }

    public static class OF_FaceFrameData {
        public float[] facePoints;
    }

    public static class OF_FrameData {
        public OF_FaceFrameData[] faceFrameDataArr = new OF_FaceFrameData[0];
    }
}
