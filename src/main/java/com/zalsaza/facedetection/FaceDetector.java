package com.zalsaza.facedetection;

import android.opengl.GLES20;

import com.venus.Venus2;
import com.zalsaza.toolbox.gles.utils.GlTexture;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.nio.ByteBuffer;

/** Cuts the body mask out of a frame through Venus and hands a mask to a sample as its body texture. */
public class FaceDetector {
    private final int segmentId;
    private GlTexture maskTexture;

    public FaceDetector(String[] segmentModels) {
        segmentId = Venus2.createGeneral(segmentModels);
    }

    /** Fills out with the one-channel mask of the width x height RGBA frame (empty when it fails). */
    public void extractSegment(YYMediaSample sample, byte[] rgba, Venus2.VN2_Image out, int width, int height) {
        Venus2.VN2_Image input = new Venus2.VN2_Image();
        input.width = width;
        input.height = height;
        input.data = rgba;
        Venus2.VN2_ImageArr output = new Venus2.VN2_ImageArr();
        out.width = width;
        out.height = height;
        out.data = new byte[width * height];
        output.imgsNum = 1;
        output.imgsArr = new Venus2.VN2_Image[]{out};
        if (Venus2.applyGeneralSegmentCpu(segmentId, input, null, output) != 0) {
            out.data = new byte[0];
        }
    }

    public void applySegmentData(YYMediaSample sample, byte[] mask, int width, int height) {
        if (maskTexture == null) {
            maskTexture = new GlTexture();
        }
        maskTexture.upload(ByteBuffer.wrap(mask), width, height, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE);
        sample.mSegmentFrameData.bodyTexture.textureID = maskTexture.getTextureId();
        sample.mSegmentFrameData.bodyTexture.target = GLES20.GL_TEXTURE_2D;
        sample.mSegmentFrameData.bodyTexture.width = width;
        sample.mSegmentFrameData.bodyTexture.height = height;
    }

    public void release() {
        Venus2.destroyGeneral(segmentId);
        if (maskTexture != null) {
            maskTexture.release();
            maskTexture = null;
        }
    }
}
