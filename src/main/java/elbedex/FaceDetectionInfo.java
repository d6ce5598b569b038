/*
 * Mutable holder for one frame's results: landmark, expression and pose arrays, face, body and
 * gesture counts, width and height, and the ElbeDex frame data.
 */
package elbedex;

import com.elbedex.ElbeDex;

public class FaceDetectionInfo {
    public float[][] landmarks = null;
    public int faceCount = 0;
    public int bodyCount = 0;
    public int gestureCount = 0;
    public float[][] expressions = null;
    public float[][] poses = null;
    public ElbeDex.OF_FrameData frameData;
    public int width = 0;
    public int height = 0;

    /**
     * Puts every field back to its initial value so one instance can be reused without stale data.
     */
    public void reset(){
        frameData = null;
        landmarks = null;
        faceCount = 0;
        bodyCount = 0;
        gestureCount = 0;
        expressions = null;
        poses = null;
        width = 0;
        height = 0;
    }
}
