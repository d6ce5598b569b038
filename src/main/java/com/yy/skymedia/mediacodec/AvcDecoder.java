/*
 * Decodes H.264 ("video/avc") with Android MediaCodec into a Surface backed by a SurfaceTexture,
 * which is bound to an external OES GL texture, and passes that texture and its transform matrix
 * to a native draw call. initDecoder builds the format from codec-specific data and starts a
 * HandlerThread. The SurfaceTexture is created on that thread, so onFrameAvailable runs there. It
 * then configures the codec to render into that surface. Frames go either through decodeFrame,
 * which queues input, renders output, waits for the frame signal and draws, or through sendPacket
 * followed by receiveFrame, coordinated by mAsyncWaittingNewImage. The callback thread and the
 * decoding thread hand off each frame through mFrameAvailable, guarded by mFrameSyncObject, and
 * closeDecoder tears down the codec, surface, texture and thread.
 */
package com.yy.skymedia.mediacodec;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.yy.skymedia.SkyLog;
import com.yy.skymedia.glcore.OffscreenSurface;
import com.yy.skymedia.utils.HandlerUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class AvcDecoder implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Used both to build mFormat and to pick the codec in setupDecoder, so both always agree on
     * the stream type.
     */
    private final static String VIDEO_MIME_TYPE = "video/avc";
    private static final String TAG = "MediaCodecDecoder";

    private MediaFormat mFormat = null;
    private int mSurfaceTexID = 0;
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec mDecoder = null;
    /**
     * True only after start() succeeded, so cleanupDecoder calls flush and stop only on a running
     * codec but always releases it.
     */
    private boolean mDecoderStarted = false;

    private final Object mFrameSyncObject = new Object();     // guards mFrameAvailable
    private boolean mFrameAvailable = false;

    /**
     * Long.MIN_VALUE means no frame yet; cleanupDecoder restores it, and getInfoByFlag exposes
     * both values.
     */
    private long mTimestampOfLastDecodedFrame = Long.MIN_VALUE;
    private long mTimestampOfCurTexFrame = Long.MIN_VALUE;

    /**
     * Set when real data has been queued since the last start or flush; flushDecoder and
     * cleanupDecoder only flush the codec when it is true.
     */
    private boolean mInputBufferQueued = false;
    /**
     * Inputs queued minus frames rendered. Above 2 it lengthens the output poll; above 25 a failed
     * decode is reported as ERROR_HARDWARE.
     */
    private int mPendingInputFrameCount = 0;

    /**
     * Once set, no more input is queued; the EOS flags are cleared only by cleanupDecoder, which
     * is why flushDecoder rebuilds the codec after end of stream.
     */
    private boolean mSawInputEOS = false;
    private boolean mSawOutputEOS = false;

    private HandlerThread mFrameAvailableThread = null;
    private Handler mFrameAvailableHandler = null;
    /**
     * 4x4 column-major texture transform handed to native_drawFrame; updateTransformMatrix
     * refreshes it for each drawn frame.
     */
    private float[] mSTMatrix = new float[16];

    /**
     * Status codes returned to the native caller; decodeFrame and sendPacket also return a literal
     * -2, equal to ERROR_FAIL, when there is no codec.
     */
    private static final int ERROR_OK = 0;
    private static final int ERROR_EOF = -1;
    private static final int ERROR_FAIL = -2;
    private static final int ERROR_UNUSUAL = -3;
    private static final int ERROR_HARDWARE = -2333;
    private static final int ERROR_WAITTINGNEWIMAGE = -2334;

    private final long  kMaxSleepMS = 0L;
    /**
     * Caps how many times decodeFrame takes its sleep branch per codec instance; setupDecoder
     * resets mICurCount to 0.
     */
    private final int   kMaxDelayCount = 10;
    private int         mICurCount = 0;
    /**
     * Set when sendPacket rendered a buffer to the surface without waiting for it; receiveFrame or
     * flushDecoder must consume that frame before sendPacket accepts new data.
     */
    private boolean     mAsyncWaittingNewImage = false;
    private OffscreenSurface    mOffscreenSurface = null;

    /**
     * Blocks until onFrameAvailable sets mFrameAvailable, then clears it so each callback
     * satisfies exactly one wait. A single wait lasts at most 2000 ms, and if it ends without the
     * flag, the method returns ERROR_FAIL instead of looping.
     */
    private int awaitNewImage() {
        final int TIMEOUT_MS = 2000;

        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
                    // stalling if it doesn't arrive.
                    mFrameSyncObject.wait(TIMEOUT_MS);
                    if (!mFrameAvailable) {
                        // TODO: if "spurious wakeup", continue while loop
                        Log.e(TAG, "Frame wait timed out!");
                        return ERROR_FAIL;
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG,""+e.getMessage());
                    e.printStackTrace();
                    return ERROR_FAIL;
                }
            }
            // Cleared inside the lock so a callback arriving right after is kept for the next wait
            // rather than lost.
            mFrameAvailable = false;
        }
        return ERROR_OK;
    }

    /**
     * ByteBuffer.wrap shares the array without copying. A null array gives null, so
     * reconfigureMediaFormat skips that csd key, while an empty array still yields a zero-length
     * buffer that is set.
     */
    private ByteBuffer createByteBuffer(byte[] inputArray) {
        ByteBuffer outByteBuffer = null;
        if (inputArray != null) {
            int inputLength = inputArray.length;
            outByteBuffer = ByteBuffer.wrap(inputArray, 0, inputLength);
        }

        return outByteBuffer;
    }

    /**
     * Makes one GL texture for the external OES target and returns its name, or 0 on failure,
     * which initDecoder treats as a hardware error. It needs a current GL context on the calling
     * thread, so it runs on initDecoder's thread, not on the handler thread.
     */
    private static int createExternalTexture() {
        int[] textures = new int[1];

        // Generate one texture object
        GLES20.glGenTextures(1, textures, 0);

        int textureId = textures[0];
        if (textureId <= 0) {
            Log.e(TAG, "createTexture failed");
            return 0;
        }

        // Bind the texture handle to the external OES texture target.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        // Configure min/mag filtering, i.e. what scaling method do we use if what we're rendering
        // is smaller or larger than the source image.
        //
        // It's good practice to explicitly define the min / mag filter, because the default for the
        // min filter is GL_NEAREST_MIPMAP_LINEAR, and requires that the client provide mipmap
        // levels.  If mipmap levels aren't provided and the minification filter requires them, the
        // texture is considered incomplete, and texture sampling returns black.
        //
        // In this case we don't want mipmapping, so it's neither necessary nor desirable.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Clamp to edges.  We use CLAMP_TO_EDGE for both axes.  What this means
        // is that if the edge of the texture is reached, the texture extends outwards with the
        // color at the edge.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        return textureId;
    }

    /**
     * Does one input step and one output step per call. It queues the packet (or EOS for empty
     * input), then polls once for an output buffer and renders it to the surface. If aWaitForImage
     * is true, it also waits for the SurfaceTexture callback. Otherwise it leaves that wait to
     * receiveFrame via mAsyncWaittingNewImage.
     */
    @SuppressLint("WrongConstant")
    private int decodeFrame2Surface(ByteBuffer inByteBuffer, long inTimeUs,boolean aWaitForImage) {
        int inBufferIndex = 0;
        int result = ERROR_OK;

        // Queue the input data; an empty input buffer signals end of stream
        if (!mSawInputEOS) {
            try {
                // 30000 us is a 30 ms wait for a free input buffer.
                inBufferIndex = mDecoder.dequeueInputBuffer(30000);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                SkyLog.error(TAG, "IllegalStateException dequeueInputBuffer " + e.getMessage());
                return ERROR_HARDWARE;
            }
            // Up to 20 retries, each a 5 ms sleep plus a 30 ms dequeue. Worst case is 30 + 20 * 35
            // = 730 ms before giving up.
            int it = 0;
            while (inBufferIndex < 0) {
                try {
                    Thread.sleep(5,0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    inBufferIndex = mDecoder.dequeueInputBuffer(30000);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    SkyLog.error(TAG, "IllegalStateException dequeueInputBuffer " + e.getMessage());
                    return ERROR_HARDWARE;
                }
                it ++;
                if (it >= 20) {
                    SkyLog.error(TAG,"try dequeueInputBuffer timeout -- " + it);
                    break;
                }
            }

            // Even without an input buffer the output stage still runs, so a full codec can drain;
            // the result becomes ERROR_UNUSUAL unless a frame is then rendered.
            if (inBufferIndex < 0) {
                Log.e(TAG, "Input buffer not available");
                result = ERROR_UNUSUAL;
            } else {
                try {
                    ByteBuffer inputBuffer = getInputBufferByIdx(inBufferIndex);

                    // Null or zero remaining bytes means end of stream. The EOS buffer carries no
                    // data and pts 0 and is not counted as pending.
                    int inputBufLen = inByteBuffer == null ? 0 : inByteBuffer.remaining();
                    if (inputBufLen == 0) {
                        mDecoder.queueInputBuffer(inBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        mSawInputEOS = true;
                    } else {
                        ((Buffer) inputBuffer).clear();
                        inputBuffer.put(inByteBuffer);
                        ((Buffer) inputBuffer).position(0);
                        ((Buffer) inputBuffer).limit(inputBufLen);
                        mDecoder.queueInputBuffer(inBufferIndex, 0, inputBufLen, inTimeUs, 0);

                        mInputBufferQueued = true;
                        ++mPendingInputFrameCount;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    SkyLog.error(TAG, "IllegalStateException decoder "+e.getMessage());
                    return ERROR_HARDWARE;
                }
            }
        }

        // Check for output results
        int timeoutUs = 0;
        // Output poll timeout in microseconds: 0 (non-blocking) normally, 1000 once more than 2
        // inputs are pending, 3000 after output EOS. For example, with 3 queued and none rendered,
        // the poll waits 1 ms.
        if (mSawOutputEOS) {
            timeoutUs = 3000;
        } else if (mPendingInputFrameCount > 2) {
            timeoutUs = 1000;
        }
        int outBufferIndex = 0;
        // After input EOS, INFO_TRY_AGAIN_LATER is retried 3 more times, giving 4 polls in all, to
        // drain frames still inside the codec.
        int iWaitEOSCount = 3;
        while (true) {
            try {
                outBufferIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.e(TAG, "IllegalStateException dequeueOutputBuffer " + e.getMessage());
                return ERROR_HARDWARE;
            }
            if (outBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Not important for us, since we're using Surface
                continue;
            } else if (outBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The new format is not used; output goes straight to the surface, so only the
                // next real buffer matters.
                mDecoder.getOutputFormat();
                continue;
            } else if (mSawInputEOS && outBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // After input EOS, retry a few more times to drain the remaining output
                if (iWaitEOSCount-- > 0) {
                    continue;
                }
            }

            break;
        }

        // No frame this call. It is ERROR_FAIL if input was queued normally, or ERROR_UNUSUAL if
        // the input stage had already failed.
        if (outBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (result == ERROR_OK) {
                result = ERROR_FAIL;
            } else {
                result = ERROR_UNUSUAL;
            }
        } else if (outBufferIndex < 0) {
            Log.e(TAG, "Unexpected result from decoder.dequeueOutputBuffer: " + outBufferIndex);
            result = ERROR_FAIL;
        } else {
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mSawOutputEOS = true;
            }

            // Once output EOS is seen, buffers are released without rendering and ERROR_EOF is
            // returned. Only rendered frames update the timestamp and reduce the pending count.
            boolean doRender = !mSawOutputEOS;
            if (doRender) {
                mTimestampOfLastDecodedFrame = mBufferInfo.presentationTimeUs;
                --mPendingInputFrameCount;
            }

            // Releasing with render true sends the frame to mSurface, which later fires
            // onFrameAvailable on the handler thread.
            mDecoder.releaseOutputBuffer(outBufferIndex, doRender);

            if (doRender) {
                if (aWaitForImage) {
                    // If failed to render the buffer to surface, bypass updating the texture. It will
                    // return the previous decoded frame.
                    mAsyncWaittingNewImage = false;
                    if (awaitNewImage() == ERROR_OK) {
                        // mBufferInfo still holds the buffer just released, so this is the
                        // timestamp of the frame now waiting in the SurfaceTexture.
                        mTimestampOfCurTexFrame =mBufferInfo.presentationTimeUs;
                        result = ERROR_OK;
                    } else {
                        Log.e(TAG, "Render decoded frame to surface texture failed!");
                        result = ERROR_FAIL;
                    }
                } else {
                    // The frame is on its way to the surface but not yet latched; sendPacket will
                    // refuse input until receiveFrame consumes it.
                    mAsyncWaittingNewImage = true;
                    result = ERROR_OK;
                }
            }else {
                result = ERROR_EOF;
            }
        }

        return result;
    }

    /**
     * Needs the GL context the texture was made in; 0 means no texture, so repeated calls are
     * harmless.
     */
    private void deleteExternalTexture() {
        if (mSurfaceTexID != 0) {
            int[] textures = {mSurfaceTexID};
            GLES20.glDeleteTextures(1, textures, 0);
            mSurfaceTexID = 0;
        }
    }

    /**
     * From API 21 the codec hands out the buffer per index; earlier releases index into the array
     * from getInputBuffers.
     */
    private ByteBuffer getInputBufferByIdx(int idx) {
        ByteBuffer byteBuffer;
        if (Build.VERSION.SDK_INT >= 21) {
            byteBuffer = mDecoder.getInputBuffer(idx);
        } else {
            ByteBuffer[] codecInputBuffers = mDecoder.getInputBuffers();
            byteBuffer = codecInputBuffers[idx];
        }

        return byteBuffer;
    }

    /**
     * "csd-0" and "csd-1" are the MediaFormat keys for codec-specific data, for H.264 the SPS and
     * PPS. Keys are set only for non-null buffers, and any exception maps to -1.
     */
    private int reconfigureMediaFormat(int inputWidth, int inputHeight, ByteBuffer inputSsg0,
                                       ByteBuffer inputSsg1) {
        int result = ERROR_OK;
        try {
            mFormat = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, inputWidth, inputHeight);
            if (inputSsg0 != null) {
                mFormat.setByteBuffer("csd-0", inputSsg0);
            }
            if (inputSsg1 != null) {
                mFormat.setByteBuffer("csd-1", inputSsg1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * Creates, configures and starts a codec from mFormat with mSurface as output, so both must be
     * prepared first. On any exception it releases the partial codec through cleanupDecoder and
     * returns false.
     */
    private boolean  setupDecoder(String mimeType) {
        boolean ret = true;
        try {
            mDecoder = MediaCodec.createDecoderByType(mimeType);
            mDecoder.configure(mFormat, mSurface, null, 0);

            mDecoder.start();
            mDecoderStarted = true;
            mICurCount = 0;
        } catch (Exception err) {
            Log.e(TAG,""+err.getMessage());
            err.printStackTrace();
            ret = false;
            cleanupDecoder();
        }

        return ret;
    }

    /**
     * Stops and releases the codec and resets all per-stream state. It leaves the surface,
     * SurfaceTexture and GL texture alone, so flushDecoder can call setupDecoder right after to
     * reuse them.
     */
    public void cleanupDecoder() {
        if (mDecoder != null) {
            if (mDecoderStarted) {
                try {
                    if (mInputBufferQueued) {
                        // Flush runs only if real input was queued; stop and release still follow
                        // even if flush or stop throws.
                        mDecoder.flush();
                        mInputBufferQueued = false;
                    }
                    mDecoder.stop();
                } catch (Exception err) {
                    Log.e(TAG,""+err.getMessage());
                    err.printStackTrace();
                }

                mDecoderStarted = false;
            }
            mDecoder.release();
            mDecoder = null;
        }

        mTimestampOfLastDecodedFrame = Long.MIN_VALUE;
        mTimestampOfCurTexFrame = Long.MIN_VALUE;

        mPendingInputFrameCount = 0;
        mSawInputEOS = false;
        mSawOutputEOS = false;
    }

    /**
     * Releases the codec first, then releases the Surface and SurfaceTexture by running a task on
     * the frame-available thread through HandlerUtils. That thread must still be running, which is
     * why closeDecoder quits it afterwards.
     */
    private int stopDecoder() {
        cleanupDecoder();

        HandlerUtils.postRunnableAndWaitFinish(mFrameAvailableHandler, new Runnable() {
            @Override
            public void run() {
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }

                if (mSurfaceTexture != null) {
                    // The listener is detached before release so no callback can arrive for a
                    // released texture.
                    mSurfaceTexture.setOnFrameAvailableListener(null);
                    mSurfaceTexture.release();
                    mSurfaceTexture = null;
                }

            }
        });

        return ERROR_OK;
    }

    // Get a transformation matrix for the SurfaceTexture. The view is flipped vertically
    private void updateTransformMatrix() {
        // Element 5 is the y scale and element 13 the y offset. Negating one and taking 1 minus
        // the other maps v to 1 - v. For an identity matrix, 1 becomes -1 and 0 becomes 1.
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
        mSTMatrix[5] = -mSTMatrix[5];
        mSTMatrix[13] = 1 - mSTMatrix[13];
    }

    /**
     * Runs on the HandlerThread's looper because the SurfaceTexture was created there. notify
     * wakes the decoding thread blocked in awaitNewImage.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mFrameSyncObject) {
            // If the flag is still set, the previous frame was never consumed; both frames are
            // then signalled as one.
            if (mFrameAvailable) {
                Log.e(TAG, "m_frameAvailable already set, frame could be dropped!");
            }

            mFrameAvailable = true;
            mFrameSyncObject.notify();
        }
    }

    ///////////////////////////////////////////////////////////////
    // Interface for native
    ///////////////////////////////////////////////////////////////

    /**
     * Init Andorid HW decoder
     *
     * @param inputWidth: Video width
     * @param inputHeight: Video height
     * @param inputSsg0: Video ssg0 info
     * @param inputSsg1: Video ssg1 info
     * @param inShareCtx: Shared context object, not used here
     *
     * @return ERROR_OK or ERROR_HARDWARE on error
     */
    public int initDecoder(int inputWidth, int inputHeight, byte[] inputSsg0,
                           byte[] inputSsg1, final Object inShareCtx) {
        // Order matters: format, handler thread, GL texture on this thread, then SurfaceTexture
        // and Surface on the handler thread, then the codec bound to that Surface.
        int ret;
        ByteBuffer ssg0Buf = createByteBuffer(inputSsg0);
        ByteBuffer ssg1Buf = createByteBuffer(inputSsg1);

        reconfigureMediaFormat(inputWidth, inputHeight, ssg0Buf, ssg1Buf);

        mFrameAvailableThread = new HandlerThread("FrameAvailableThread");
        mFrameAvailableThread.start();
        Looper looper = mFrameAvailableThread.getLooper();
        mFrameAvailableHandler = new Handler(looper);
        mSurfaceTexID = createExternalTexture();
        // Returns before any surface or codec exists; closeDecoder is still needed to stop the
        // handler thread.
        if (mSurfaceTexID == 0) {
            return ERROR_HARDWARE;
        }

        HandlerUtils.postRunnableAndWaitFinish(mFrameAvailableHandler, new Runnable() {
            @Override
            public void run() {
                mSurfaceTexture = new SurfaceTexture(mSurfaceTexID);
                mSurfaceTexture.setOnFrameAvailableListener(AvcDecoder.this);
                mSurface = new Surface(mSurfaceTexture);
            }
        });

        // Starts from the SurfaceTexture's own matrix, or identity if the surface could not be
        // made; decodeFrame and receiveFrame later refresh it per frame.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.getTransformMatrix(mSTMatrix);
        } else {
            Matrix.setIdentityM(mSTMatrix, 0);
        }

        if (setupDecoder(VIDEO_MIME_TYPE) != true) {
            // stopDecoder releases the Surface and SurfaceTexture made above; the GL texture and
            // thread remain until closeDecoder.
            stopDecoder();
            ret = ERROR_HARDWARE;
        } else {
            ret = ERROR_OK;
        }

        return ret;
    }

    /**
     * Decode Andorid HW decoder
     *
     * @param hCanvas: Native canvas handle
     * @param inputBuffer: input H264 data, empty to signal end of stream
     * @param pts: the timestamp of H264 data
     *
     * @return ERROR_OK or other on error
     */
    public int decodeFrame(long hCanvas, ByteBuffer inputBuffer, long pts) {
        long interval;
        if (mDecoder == null){
            return -2;
        }
        long startTime = System.currentTimeMillis();
        int result = decodeFrame2Surface(inputBuffer,pts,true);

        interval = 0 - (System.currentTimeMillis() - startTime);
        if (mICurCount < kMaxDelayCount && interval > 0L) {
            try {
                Thread.sleep(interval,0);
                Log.e(TAG, "Sleep " + interval + "ms for delay output!!!");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ++mICurCount;
        }

        // updateTexImage latches the newest image into the texture, which must happen on the
        // thread owning the GL context before the matrix is read and the native side draws.
        if (result == ERROR_OK) {
            mSurfaceTexture.updateTexImage();
            updateTransformMatrix();
            native_drawFrame(hCanvas, mSurfaceTexID, mSTMatrix);
        } else if (mPendingInputFrameCount > 25) {
            result = ERROR_HARDWARE;
        }

        return result;
    }

    /**
     * Flush MediaCodec decoder
     *
     * @return ERROR_OK or other on error
     */
    public int flushDecoder() {
        int ret = ERROR_OK;
        // Consumes an already-rendered frame first. Otherwise its late callback would satisfy the
        // next wait and be taken for a frame decoded after the flush.
        if (mAsyncWaittingNewImage) {
            if (awaitNewImage() == ERROR_OK) {
                mSurfaceTexture.updateTexImage();
            }

            mAsyncWaittingNewImage = false;
        }

        if (mDecoder != null) {
            try {
                // A codec that saw EOS is rebuilt through cleanupDecoder and setupDecoder with the
                // same mFormat and mSurface. Without EOS, a flush keeps it running.
                if (!mSawInputEOS && !mSawOutputEOS) {
                    if (mInputBufferQueued) {
                        // Only flush once input has been queued after start.
                        mDecoder.flush();
                        mInputBufferQueued = false;
                        mPendingInputFrameCount = 0;
                        // Don't need to restart mediacodec.
                    } else {
                        // Nothing was queued since the last start or flush, so nothing is flushed
                        // and ERROR_UNUSUAL is returned.
                        ret = ERROR_UNUSUAL;
                    }
                } else {
                    cleanupDecoder();
                    if (!setupDecoder(VIDEO_MIME_TYPE)) {
                        ret = ERROR_FAIL;
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
                ret = ERROR_UNUSUAL;
            }
        } else {
            ret = ERROR_UNUSUAL;
        }

        return ret;
    }

    /**
     * Get decoded info
     *
     * @param inFlag: 1 for the last decoded frame timestamp, 2 for the current texture frame timestamp
     *
     * @return the requested timestamp, or 0 for an unknown flag
     */
    public long getInfoByFlag(int inFlag) {
        // Before any frame, or after cleanupDecoder, both timestamps read as Long.MIN_VALUE.
        long lRet = 0L;
        if (inFlag == 1) {
            lRet = mTimestampOfLastDecodedFrame;
        } else if (inFlag == 2) {
            lRet = mTimestampOfCurTexFrame;
        }
        return lRet;
    }

    /**
     * Close Andorid HW decoder
     *
     * @return ERROR_OK
     */
    public int closeDecoder() {
        // The codec and surfaces are released first, while the handler thread still runs; the GL
        // texture delete needs the caller's GL context.
        stopDecoder();
        deleteExternalTexture();
        if (mFrameAvailableThread != null) {
            mFrameAvailableThread.quit();
            mFrameAvailableThread = null;
        }
        return ERROR_OK;
    }

    /**
     * Decode input H264 data
     *
     * @param inDataBuf: input H264 data
     * @param inPts: the timestamp of H264 data
     *
     * @return ERROR_OK or other on error
     */
    public int sendPacket(ByteBuffer inDataBuf, long inPts){
        // One rendered frame may wait for receiveFrame at a time. ERROR_OK here means a frame went
        // to the surface, and receiveFrame should come next.
        if (mAsyncWaittingNewImage){
            return ERROR_WAITTINGNEWIMAGE;
        } else if(mDecoder == null){
            return -2;
        }else{
            return decodeFrame2Surface(inDataBuf,inPts,false);
        }
    }

    /**
     * Receive decoded frame
     *
     * @param hCanvas: Native canvas handle
     *
     * @return ERROR_OK or other on error
     */
    public int receiveFrame(long hCanvas){
        int iResult = ERROR_OK;
        // The flag is cleared before waiting, so if the wait times out that frame is given up
        // rather than retried.
        if (mAsyncWaittingNewImage) {
            mAsyncWaittingNewImage = false;
            iResult = awaitNewImage();
            if (iResult == ERROR_OK) {
                // sendPacket refuses input while the flag is set, so no dequeue has overwritten
                // mBufferInfo since this frame was released.
                mTimestampOfCurTexFrame = mBufferInfo.presentationTimeUs;
                mSurfaceTexture.updateTexImage();
                updateTransformMatrix();
                native_drawFrame(hCanvas,mSurfaceTexID,mSTMatrix);
            }else{
                Log.e(TAG,"Render decoded frame to surface texture failed!");
                if (mPendingInputFrameCount > 25) {
                    iResult = ERROR_HARDWARE;
                }
            }

        }else{
            // No frame was rendered by the last sendPacket, so there is nothing to draw.
            iResult = ERROR_WAITTINGNEWIMAGE;
        }
        return iResult;
    }

    ///////////////////////////////////////////////////////////////
    // Interface for JNI
    ///////////////////////////////////////////////////////////////
    private static native void native_drawFrame(long canvas ,int texId, float[] transform);
}
