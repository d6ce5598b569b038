package com.venus;

/**
 * Stand-in for the Venus face SDK's first-generation data types (face points handed to effects).
 */
public class Venus {
    public static class VN_FaceFrameData {
        public float[] facePoints = new float[0];
        public float[] faceScores = new float[0];
        public float[] faceRect = new float[4];
        public int faceLandmarksNum;
        public float scores;
        public float closeLeftEye;
        public float closeRightEye;
        public float blinkLeftEye;
        public float blinkRightEye;
        public float openMouth;
        public float shakeHead;
        public float nodHead;
        public float openCloseMouth;
        public float smileScore;
        public float faceYaw;
    }

    public static class VN_FaceFrameDataArr {
        public int faceCount;
        public VN_FaceFrameData[] faceItemArr = new VN_FaceFrameData[0];
    }
}
