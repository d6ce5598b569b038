package com.zalsaza.gpuimagefilter.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zalsaza.svplayer.surface.InputSurface;
import com.zalsaza.toolbox.gles.utils.FrameBuffer;
import com.zalsaza.toolbox.log.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Decodes a video file frame by frame to an external texture (the decoder's output surface);
 * mMatrix is the frame's texture transform and mBufferInfo the last frame's info, whose time is
 * -1 ms once the video has ended (a looping video starts again instead). Times of the video on
 * the background are in ms.
 */
public class DecodeVideoWrapper {
    private static final String TAG = "DecodeVideoWrapper";
    public AtomicBoolean mInited = new AtomicBoolean(false);
    public MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    public int mVideoWidth;
    public int mVideoHeight;
    public int mRotation;
    public long mVideoDuration;
    public long mStartTime2Background;
    public long mEndTime2Background;
    public boolean mLoop;
    public FrameBuffer mVideoFrameBuffer;
    public float[] mMatrix = new float[16];
    private boolean mUseForPlayer;
    private MediaExtractor mExtractor;
    private MediaFormat mFormat;
    private MediaCodec mDecoder;
    private InputSurface mSurface;
    private boolean mInputDone;

    public DecodeVideoWrapper(boolean useForPlayer) {
        mUseForPlayer = useForPlayer;
    }

    public void setUseForPlayer(boolean useForPlayer) {
        mUseForPlayer = useForPlayer;
    }

    public boolean initVideoExtractor(String path) {
        try {
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(path);
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    mExtractor.selectTrack(i);
                    mFormat = format;
                    mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    mRotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                    mVideoDuration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
                    mEndTime2Background = mStartTime2Background + mVideoDuration / 1000;
                    return true;
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "initVideoExtractor " + path + ": " + e);
        }
        return false;
    }

    public boolean initVideoDecoder() {
        try {
            mDecoder = MediaCodec.createDecoderByType(mFormat.getString(MediaFormat.KEY_MIME));
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "initVideoDecoder: " + e);
            return false;
        }
    }

    /** Creates the output texture and frame buffer, and starts the decoder on them. */
    public void initVideoTexture() {
        mSurface = new InputSurface();
        mSurface.setup();
        mVideoFrameBuffer = new FrameBuffer(Math.max(1, mVideoWidth), Math.max(1, mVideoHeight));
        if (mDecoder != null) {
            mDecoder.configure(mFormat, mSurface.getSurface(), null, 0);
            mDecoder.start();
        }
    }

    /** µs of the next sample to decode, -1 at the end. */
    public long getSampleTime() {
        return mExtractor.getSampleTime();
    }

    /** Decodes the next frame to the texture; returns its id, -1 when there is none. */
    public int decodeVideoFrame() {
        long timeoutUs = mUseForPlayer ? 1000 : 10000;
        for (int tries = 0; tries < 200; tries++) {
            if (!mInputDone) {
                int in = mDecoder.dequeueInputBuffer(timeoutUs);
                if (in >= 0) {
                    ByteBuffer buffer = mDecoder.getInputBuffer(in);
                    int size = mExtractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        mDecoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        mInputDone = true;
                    } else {
                        mDecoder.queueInputBuffer(in, 0, size, mExtractor.getSampleTime(), 0);
                        mExtractor.advance();
                    }
                }
            }
            int out = mDecoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
            if (out >= 0) {
                boolean end = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                mDecoder.releaseOutputBuffer(out, mBufferInfo.size > 0);
                if (end) {
                    if (mLoop) {
                        return seekToVideoFrame(0);
                    }
                    mBufferInfo.presentationTimeUs = -1000;
                    return -1;
                }
                mSurface.getSurfaceTexture().updateTexImage();
                mSurface.getSurfaceTexture().getTransformMatrix(mMatrix);
                return mSurface.getTextureId();
            }
        }
        return -1;
    }

    /** Decodes from the key frame before ms up to the first frame at or after it. */
    public int seekToVideoFrame(long ms) {
        mExtractor.seekTo(ms * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        mDecoder.flush();
        mInputDone = false;
        int texture;
        long lastUs = -1;
        do {
            texture = decodeVideoFrame();
            if (mBufferInfo.presentationTimeUs < lastUs) {
                break;
            }
            lastUs = mBufferInfo.presentationTimeUs;
        } while (texture != -1 && mBufferInfo.presentationTimeUs < ms * 1000);
        return texture;
    }

    public void destroy() {
        mInited.set(false);
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mVideoFrameBuffer != null) {
            mVideoFrameBuffer.release();
            mVideoFrameBuffer = null;
        }
    }
}
