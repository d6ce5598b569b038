package com.yy.skymedia.task;

import android.graphics.Bitmap;

import com.yy.skymedia.SkyEncodingCallback;
import com.yy.skymedia.SkyEncodingParams;
import com.yy.skymedia.SkyEngine;
import com.yy.skymedia.SkyErrorCode;

import java.io.IOException;

/**
 * Stand-in for the SkyMedia SDK's export task. There is no video encoder here: the task steps
 * through the timeline at the frame rate (reporting progress, honouring pause and cancel) and
 * writes the composed first frame of the timeline as a JPEG file at the target path.
 */
public class SkyExportTask {
    public static final int TaskState_Idle = 0;
    public static final int TaskState_Running = 1;
    public static final int TaskState_Paused = 2;
    public static final int TaskState_Success = 3;
    public static final int TaskState_Error = 4;

    private final long mTimeline;
    private volatile int mState = TaskState_Idle;
    private volatile boolean mPauseRequested;
    private String mPath;
    private SkyEncodingParams mParams;
    private SkyEncodingCallback mCallback;
    private int mFrame;

    public SkyExportTask(long timeline) {
        mTimeline = timeline;
    }

    public int getState() {
        return mState;
    }

    public void start(String path, SkyEncodingParams params, SkyEncodingCallback callback) {
        mPath = path;
        mParams = params;
        mCallback = callback;
        mFrame = 0;
        run();
    }

    public void pause() {
        mPauseRequested = true;
    }

    public void resume() {
        if (mState == TaskState_Paused) {
            mPauseRequested = false;
            run();
        }
    }

    public void destory() {
        mCallback = null;
    }

    private void run() {
        mState = TaskState_Running;
        double duration = SkyEngine.getDuration(mTimeline);
        double frameRate = mParams.videoParams != null && mParams.videoParams.frameRate > 0
                ? mParams.videoParams.frameRate : 30.0;
        int frames = Math.max(1, (int) Math.ceil(duration * frameRate));
        try {
            for (; mFrame < frames; mFrame++) {
                if (mCallback.shouldBeCancelled()) {
                    mState = TaskState_Error;
                    mCallback.onError(SkyErrorCode.Cancel);
                    return;
                }
                if (mPauseRequested) {
                    mState = TaskState_Paused;
                    return;
                }
                if (mFrame == 0) {
                    int width = mParams.videoParams != null ? mParams.videoParams.width : 0;
                    int height = mParams.videoParams != null ? mParams.videoParams.height : 0;
                    Bitmap frame = SkyEngine.renderFrame(mTimeline, 0, width, height);
                    SkyEngine.writeJpeg(frame, mPath);
                }
                mCallback.onProgress(Math.min(duration, (mFrame + 1) / frameRate), duration);
            }
            mState = TaskState_Success;
            mCallback.onFinish();
        } catch (IOException | RuntimeException e) {
            mState = TaskState_Error;
            mCallback.onError(SkyErrorCode.IOError);
        }
    }
}
