package com.zalsaza.ymrmodel;

import android.opengl.Matrix;

import com.elbedex.ElbeDex;
import com.zalsaza.api.common.SampleType;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * One frame in the engine's pipeline: its texture, size and texture transform, times, the
 * encode size, its bytes when decoded in software, the detection data the effects get, and the
 * ids of the filters applied to it. A sample from an allocator goes back to it on its last decRef.
 */
public class YYMediaSample {
    public int mTextureId = -1;
    public int mFrameBufferId = -1;
    public int mWidth;
    public int mHeight;
    public int mPlanWidth;
    public int mPlanHeight;
    public int mEncodeWidth;
    public int mEncodeHeight;
    public int mExtraTextureId = -1;
    public int mExtraTextureWidth;
    public int mExtraTextureHeight;
    public float[] mTransform = new float[16];
    public long mTimestampMs;
    public long mYYPtsMillions;
    public long mAndoridPtsNanos;
    public ByteBuffer mDataByteBuffer;
    public int mBufferSize;
    public int mBufferOffset;
    public boolean mEndOfStream;
    public boolean mDeliverToEncoder;
    public boolean mSyncDecoded;
    public boolean mShouldUpsideDown;
    public SampleType mSampleType = SampleType.VIDEO;
    public YYMediaSampleAlloc mAllocator;
    public ElbeDex.OF_FaceFrameData[] mFaceFrameDataArr;
    public ElbeDex.OF_BodyFrameData[] mBodyFrameDataArr;
    public ElbeDex.OF_GestureFrameData[] mGestureFrameDataArr;
    public ElbeDex.OF_SegmentFrameData mSegmentFrameData = new ElbeDex.OF_SegmentFrameData();
    public ElbeDex.OF_AudioFrameData mAudioFrameData;
    public float mRecordAudioVolume;
    public ArrayList<Integer> mApplyFilterIDs = new ArrayList<>();
    int mRefCount;

    public YYMediaSample() {
        Matrix.setIdentityM(mTransform, 0);
    }

    public void decRef() {
        YYMediaSampleAlloc allocator;
        synchronized (this) {
            if (mRefCount <= 0 || --mRefCount > 0) {
                return;
            }
            allocator = mAllocator;
        }
        if (allocator != null) {
            allocator.free(this);
        }
    }
}
