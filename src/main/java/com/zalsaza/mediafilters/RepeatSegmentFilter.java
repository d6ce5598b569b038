/*
 * Replays a short stretch of a source video back and forth in place of the incoming frames.
 * updateParams reads the start time and video path, opens the decoder once, and captures up to
 * FrameNums frames from the start time as RGBA pixel buffers. It then maps up to 90 decoded
 * timestamps to playback indices. processMediaSample draws a stored frame when a sample's
 * timestamp is in that map, and otherwise draws a freshly decoded frame. The result goes into a
 * framebuffer sized to the sample, whose texture replaces the sample's before it is passed
 * downstream. init must run before updateParams, which must run before any stored frame can be
 * shown.
 */
package com.zalsaza.mediafilters;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zalsaza.gpuimagefilter.filter.BaseFilter;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.RepeatSegmentFilterParameter;
import com.zalsaza.gpuimagefilter.utils.DecodeVideoWrapper;
import com.zalsaza.toolbox.gles.utils.GLTrace;
import com.zalsaza.toolbox.gles.utils.FrameBuffer;
import com.zalsaza.toolbox.gles.utils.GlTexture;
import com.zalsaza.toolbox.gles.utils.GLUtils;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.render.TextureRenderer;

// 将某个区间的帧往复重复播放
public class RepeatSegmentFilter extends BaseFilter {
    public static final String TAG = "RepeatSegmentFilter";
    private DecodeVideoWrapper decodeVideoWrapper = null;
    private long mStartPtsMs;
    private long mEndPtsMs;
    private String mVideoPath;
    private ArrayList<ByteBuffer> mSegmentFrames;
    private HashMap<Long, Integer> mFrameIndexMap;
    private TextureRenderer mGLTextureRenderer = null;
    /**
     * -1 means no sample has been drawn yet, which processMediaSample treats like a first frame.
     */
    private long mPrevPtsMs = -1;
    private FrameBuffer mFrameBuffer = null;
    /**
     * Number of frames captured from the start time; index arithmetic in processMediaSample uses
     * the captured count, which can be smaller.
     */
    private static final int FrameNums = 15;

    @Override
    public void init(Context ctx, int width, int height, boolean isPlayer, int filterid) {
        GLTrace.checkGlError("init start");
        super.init(ctx, width, height, isPlayer, filterid);
        this.mGLTextureRenderer = new TextureRenderer();
        this.mGLTextureRenderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        mSegmentFrames = new ArrayList<ByteBuffer>();
        mFrameIndexMap = new HashMap<>(0);
    }

    private boolean initVideoPlayer(String videoPath) {
        if (videoPath == null || videoPath.isEmpty()) {
            return false;
        }

        this.mUseForPlayer = true;
        if (this.decodeVideoWrapper != null) { // 已经加载过资源了， 后续的直接不再加载
            return true;
        }
        Logger.info(TAG, "initVideoPlayer videoPath:" + videoPath);
        this.decodeVideoWrapper = new DecodeVideoWrapper(mUseForPlayer);
        boolean extractStatus = this.decodeVideoWrapper.initVideoExtractor(videoPath);
        boolean decodeStatus = this.decodeVideoWrapper.initVideoDecoder();
        // create texture and init video texture.
        this.decodeVideoWrapper.initVideoTexture();
        // The video texture is set up even when extraction or decoder setup failed; mInited holds
        // the combined result, and callers check it before touching the decoder.
        if (extractStatus && decodeStatus) {
            Logger.info(TAG, "initVideoPlayer success:" + videoPath);
            this.decodeVideoWrapper.mInited.set(true);
            return true;
        } else {
            Logger.e(TAG, "initVideoPlayer error:" + videoPath);
            this.decodeVideoWrapper.mInited.set(false);
            return false;
        }
    }

    /**
     * Uses the pts of the last decoded output buffer. It seeks only when already past the target,
     * then decodes forward until reaching it or the pts reads -1. Example: at 500 ms with target
     * 200, it seeks to 200 and decodes until the pts is at least 200; at 100 ms it only decodes
     * forward.
     */
    private void skipUntilTimeStamp(long timeStampMs) {
        DecodeVideoWrapper v = this.decodeVideoWrapper;
        long curPtsMs = v.mBufferInfo.presentationTimeUs / 1000;
        if (curPtsMs > timeStampMs) {
            v.seekToVideoFrame(timeStampMs);
            curPtsMs = v.mBufferInfo.presentationTimeUs / 1000;
        }
        while (curPtsMs != -1 && curPtsMs < timeStampMs) {
            v.decodeVideoFrame();
            curPtsMs = v.mBufferInfo.presentationTimeUs / 1000;
        }
    }

    /**
     * Same approach as skipUntilTimeStamp, but it compares against getSampleTime instead of the
     * last output pts, and stops when getSampleTime returns -1.
     */
    private void decodeUntilTimeStamp(long timeStampMs) {
        DecodeVideoWrapper v = this.decodeVideoWrapper;
        long curPtsMs = v.getSampleTime() / 1000;
        if (curPtsMs > timeStampMs) {
            v.seekToVideoFrame(timeStampMs);
            curPtsMs = v.getSampleTime() / 1000;
        }
        while (v.getSampleTime() != -1 && curPtsMs < timeStampMs) {
            v.decodeVideoFrame();
            curPtsMs = v.getSampleTime() / 1000;
        }
    }

    /**
     * Capturing frames moved the decoder forward, so this rewinds to the start time. One extra
     * frame is decoded before recording, so the first mapped timestamp is the frame after the one
     * the skip reached.
     */
    private void initFrameIndexMap() {
        DecodeVideoWrapper v = this.decodeVideoWrapper;
        if (v == null || v.mInited.get() == false) {
            return;
        }

        skipUntilTimeStamp(mStartPtsMs);
        v.decodeVideoFrame();
        long curPtsMs = v.mBufferInfo.presentationTimeUs / 1000;
        // Records up to 90 decoded timestamps, six passes over the 15 stored frames, and stops
        // early once the decoder reports a negative pts. mEndPtsMs ends as the last timestamp put in the map.
        // With no stored frame nothing is recorded.
        for (int i = 0; i < 90 && !mSegmentFrames.isEmpty() && v.mBufferInfo.presentationTimeUs >= 0; i++) {
            mFrameIndexMap.put(curPtsMs, i);
            v.decodeVideoFrame();
            mEndPtsMs = curPtsMs;
            curPtsMs = v.mBufferInfo.presentationTimeUs / 1000;
        }
    }

    private void initSegmentFrames() {
        DecodeVideoWrapper v = this.decodeVideoWrapper;
        if (v == null || v.mInited.get() == false) {
            return;
        }

        decodeUntilTimeStamp(mStartPtsMs);

        this.mGLTextureRenderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // A local framebuffer at video size, separate from mFrameBuffer; pixels are read back from
        // it while it is bound.
        FrameBuffer fb = new FrameBuffer(v.mVideoWidth, v.mVideoHeight);
        for (int i = 0; i < FrameNums; i++) {
            // Four bytes per RGBA pixel: a 1280x720 video needs 3,686,400 bytes per frame, about
            // 55 MB for all 15.
            ByteBuffer buffer = ByteBuffer.allocateDirect(v.mVideoWidth * v.mVideoHeight * 4);
            int inputTextureId = v.decodeVideoFrame();
            // A texture id of -1 stops the capture, so the list may hold fewer than FrameNums
            // frames.
            if (inputTextureId == -1) {
                break;
            }

            fb.bind();
            this.mGLTextureRenderer.drawFrame(inputTextureId, GLUtils.VERTEX_BUFFER, 2, GLUtils.TEXTURE_BUFFER, 2,
                GLUtils.IDENTITY_MATRIX, GLUtils.IDENTITY_MATRIX, false);
            // Waits until the draw has finished before the pixels are read into the buffer.
            GLES20.glFinish();
            GLES20.glReadPixels(0, 0, v.mVideoWidth, v.mVideoHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            fb.unbind();
            mSegmentFrames.add(buffer);
        };
    }
    @Override
    public void updateParams() {
        // With several parameter entries, the last one wins; an entry of another parameter type
        // throws ClassCastException.
        for (Map.Entry<Integer, BaseFilterParameter> entry : mFilterInfo.parameters.entrySet()) {
            RepeatSegmentFilterParameter param = (RepeatSegmentFilterParameter) entry.getValue();
            mStartPtsMs = param.mStartPtsMs;
            mVideoPath = param.mVideoPath;
        }

        if (initVideoPlayer(mVideoPath) == false) {
            return;
        }

        if (this.mFrameBuffer == null) {
            this.mFrameBuffer = new FrameBuffer(this.decodeVideoWrapper.mVideoWidth, this.decodeVideoWrapper.mVideoHeight);
        }

        // Frames must be captured before the map is built, because the map loop records nothing
        // while the frame list is empty.
        mSegmentFrames.clear();
        mFrameIndexMap.clear();
        initSegmentFrames();
        initFrameIndexMap();
    }

    @Override
    public boolean processMediaSample(YYMediaSample mediaSample, Object data) {
        DecodeVideoWrapper v = this.decodeVideoWrapper;
        if (v == null || v.mInited.get() == false) {
            // Without a working decoder the sample goes downstream unchanged and false is
            // returned.
            deliverToDownStream(mediaSample);
            return false;
        }

        int inputTextureId = -1;
        // Only exact timestamp matches select a stored frame.
        Integer index = mFrameIndexMap.get(mediaSample.mTimestampMs);
        if (index == null) {
            long curPtsMs = v.mBufferInfo.presentationTimeUs / 1000;
            if (mediaSample.mTimestampMs != 0 && mPrevPtsMs != -1
                && curPtsMs <= mediaSample.mTimestampMs) {
                // just left the repeated segment: continue from its start
                if (mPrevPtsMs <= mEndPtsMs && mediaSample.mTimestampMs > mEndPtsMs) {
                    decodeUntilTimeStamp(mStartPtsMs + 1);
                }
            } else {
                // first frame, restart or backward jump: decode up to the requested time
                decodeUntilTimeStamp(mediaSample.mTimestampMs);
            }
            // The decoded texture is not deleted after drawing; only textures built from stored
            // frames are.
            inputTextureId = v.decodeVideoFrame();
            this.mGLTextureRenderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        } else {
            int frameId = index;
            // The segment holds the frames that were captured, up to FrameNums.
            int frameCount = mSegmentFrames.size();
            int textureSegmentId = frameId / frameCount;
            int indexInSegment = frameId % frameCount;
            // Index 0..89 maps to a segment and a slot in it: odd segments count down, so with 15
            // frames playback runs 0..14, 14..0, 0..14. Example: index 20 gives segment 1, slot 5,
            // flipped to 14-1-5 = 9.
            if(textureSegmentId%2==1){
                indexInSegment = frameCount-1-indexInSegment;
            } 
            ByteBuffer buffer = mSegmentFrames.get(indexInSegment);
            GlTexture texture = new GlTexture(buffer, v.mVideoWidth, v.mVideoHeight,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
            inputTextureId = texture.getTextureId();
            // Stored frames are uploaded as ordinary 2D textures, so the renderer leaves the OES
            // target used for decoder output.
            this.mGLTextureRenderer.setTextureTarget(GLES20.GL_TEXTURE_2D);
        }

        // Created at video size in updateParams, the framebuffer is rebuilt whenever the sample
        // size differs, so output always matches the sample.
        if (mFrameBuffer == null || mediaSample.mWidth != mFrameBuffer.getWidth()
            || mediaSample.mHeight != mFrameBuffer.getHeight()) {
            mFrameBuffer = new FrameBuffer(mediaSample.mWidth, mediaSample.mHeight);
        }
        mFrameBuffer.bind();
        this.mGLTextureRenderer.drawFrame(inputTextureId, GLUtils.VERTEX_BUFFER, 2, GLUtils.TEXTURE_BUFFER, 2,
            GLUtils.IDENTITY_MATRIX, GLUtils.IDENTITY_MATRIX, false);
        mFrameBuffer.unbind();
        if (index != null) {
            // The texture was created for this one draw only, so it is deleted right after use.
            GLES20.glDeleteTextures(1, new int[]{inputTextureId}, 0);
        }
        // Every sample of the same size gets the same framebuffer texture, redrawn on each call.
        mediaSample.mTextureId = mFrameBuffer.getTextureId();
        this.deliverToDownStream(mediaSample);
        // Only drawn samples update this, so the next call can tell whether playback has just
        // crossed mEndPtsMs.
        mPrevPtsMs = mediaSample.mTimestampMs;

        return true;
    }
}
