/*
 * Decodes video samples through an FFmpeg-backed codec with a MediaCodec-style interface, on a
 * dedicated message thread, and hands each decoded frame to an output filter. initDecoder starts
 * the thread and queues codec setup there. Later, decodeFrame, outputMediaSample or a video
 * getMediaSample posts a decode request. Each decode pass first retries a frame the output filter
 * refused, then feeds queued input samples into free codec input buffers, then drains ready output
 * buffers into newly allocated samples. Presentation times pass from input to output through a
 * sorted map, and frame dimensions come from the format or from onFormatChanged.
 */
package com.zalsaza.mediafilters;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Message;
import android.util.Log;

import app.codec.CodecTypeResolver;

import com.zalsaza.api.common.SampleType;
import com.zalsaza.mediacodec.VideoDecodeType;
import com.zalsaza.svplayer.CodecBufferCompatWrapper;
import com.zalsaza.svplayer.FfmpegCodecWrapper;
import com.zalsaza.svplayer.ICodec;
import com.zalsaza.svplayer.MediaInfo;
import com.zalsaza.svplayer.NativeFfmpeg;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.toolbox.thread.MessageThread;
import com.zalsaza.ymrmodel.YYMediaSample;
import com.zalsaza.ymrmodel.YYMediaSampleAlloc;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(16)
public class FfmpegMediaCodecDecoderFilter extends AbstractMediaDecoderFilter
    implements MessageThread.MessageCallback, MediaBufferQueue.InputCallback, MediaBufferQueue.OutputCallback<YYMediaSample>,
        NativeFfmpeg.Callback {
    private static String TAG = "FfmpegMediaCodecDecoderFilter";
    /**
     * A zero timeout makes every dequeue return at once instead of blocking the decoder thread, so
     * "nothing available" ends the current feed or drain loop.
     */
    private static final long TIMEOUT_US = 0;
    /**
     * Message codes posted to the decoder thread; handleMessage acts only on decode and init
     * requests.
     */
    private static final int MSG_DECODER = 20000;
    private static final int MSG_END_STREAM = 20001;
    private static final int MSG_INIT_DECODER = 20010;
    private static final int MSG_DEINIT_DECODER = MSG_INIT_DECODER + 1;

    /**
     * Dimensions copied onto every decoded sample; doInitDecoder sets them from the format for
     * some codec ids, and onFormatChanged overwrites them.
     */
    public int mWidth = 0;
    public int mHeight = 0;
    public int mPlanWidth = 0;
    public int mPlanHeight = 0;

    public MediaBufferQueue<YYMediaSample> mInputBufferQueue = null;
    public MediaBufferQueue<YYMediaSample> mOutputBufferQueue = null;

    public AbstractYYMediaFilter mOutputFilter = null;

    private MessageThread mDecoderThread = null;
    private boolean mOutputTextureMode = false;

    private MediaFilterContext mFilterContext = null;
    private boolean mError = false;

    /**
     * Created on the decoder thread; releaseDecoder stops and nulls it under the object lock, so
     * it cannot disappear in the middle of the synchronized doDecodeFrame.
     */
    private ICodec mDecoder = null;

    private boolean mInputEos = false;
    private boolean mOutputEos = false;

    private MediaCodec.BufferInfo mBufferInfo = null;
    private int mFrameNo = 1;

    /**
     * Volatile because releaseDecoder sets it on the caller's thread while the decoder thread
     * reads it at the start of each pass.
     */
    private volatile boolean mIsStopped = false;

    /**
     * Taken from the first input sample so decoded samples come from the same pool; the global
     * allocator is used while this is null.
     */
    private YYMediaSampleAlloc mAllocator = null;
    private VideoDecoderGroupFilter mDecoderGroup = null;

    public FfmpegMediaCodecDecoderFilter(MediaFilterContext context)
    {
        mFilterContext = context;

    }

    /**
     * Resolves codec input and output ByteBuffers by index; built only after the codec has
     * started.
     */
    private CodecBufferCompatWrapper mCodecBufferCompatWrapper;

    @TargetApi(16)
    private void doInitDecoder()
    {
        // Only codec ids 6 and 7 read width and height from the format here; for other ids the
        // dimensions keep their current values until onFormatChanged reports them.
        int codecType = CodecTypeResolver.getVideoCodecId(mMediaFormat);
        if (codecType == 6 || codecType == 7)
        {
            int formatWidth = mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            int formatHeight = mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);

            mWidth = formatWidth;
            mPlanWidth = formatWidth;
            mHeight = formatHeight;
            mPlanHeight = formatHeight;

            int widthX = formatWidth / 16;
            int widthY = formatWidth % 16;
            int heightX = formatHeight / 16;
            int heightY = formatHeight % 16;

            Log.e(TAG, "formatWidth: " + formatWidth);
            Log.e(TAG, "formatHeight: " + formatHeight);
        }

        mBufferInfo = new MediaCodec.BufferInfo();
        // The filter itself, which implements NativeFfmpeg.Callback, is handed to the wrapper.
        mDecoder = new FfmpegCodecWrapper(null, true, this);
        ((FfmpegCodecWrapper) mDecoder).setCallback(new FfmpegCodecWrapper.Callback() {
            @Override
            public void onError(int i, String s) {
                onDecoderError(i, s);
            }
        });
        Log.e(TAG, "format: " + mMediaFormat.toString());
        // configure and start must precede the buffer wrapper and any dequeue; because init is the
        // first message posted to the thread, later decode messages run after it.
        mDecoder.configure(mMediaFormat, null, null, 0);
        mDecoder.start();
        mCodecBufferCompatWrapper = new CodecBufferCompatWrapper(mDecoder);
        Log.e(TAG, "[FfmpegMediaCodecDecoderFilter] create FfmpegCodecWrapper successed");
    }

    private void onDecoderError(int ec, String msg)
    {
        // Errors are dropped when no decoder group has been set.
        if (mDecoderGroup != null) {
            mDecoderGroup.onDecodeError(VideoDecodeType.FFMPEG_DECODE, ec, msg);
        }
    }

    @Override
    @TargetApi(16)
    public void initDecoder(MediaFormat format) {
        super.initDecoder(format);

        // Each call creates and starts a new thread, and codec setup runs on that thread, so the
        // codec is not ready when initDecoder returns.
        mDecoderThread = new MessageThread("ffmpegDecoder");
        mDecoderThread.setCallback(this);

        mDecoderThread.start();

        mDecoderThread.sendEmptyMessage(MSG_INIT_DECODER);
    }

    @Override
    public void releaseDecoder() {
        Log.e(TAG, "releaseDecoder ffmpeg");
        super.releaseDecoder();
        // Set before anything is torn down, so any pass that begins afterwards returns at once;
        // the lock below then waits for a running pass to finish before the codec is stopped.
        mIsStopped = true;
        if (mDecoderThread != null)
        {
            mDecoderThread.quit();
            mDecoderThread = null;
        }

        synchronized (this)
        {
            if (mDecoder != null)
            {
                mDecoder.stop();
                mDecoder.release();
                mDecoder = null;
            }
        }

        // Clearing the queue also makes doDecodeFrame skip its work through its null check.
        mInputBufferQueue = null;
        mAllocator = null;
    }

    public void setInputBufferQueue(MediaBufferQueue<YYMediaSample> queue)
    {
        mInputBufferQueue = queue;
        // From here on the queue calls this filter's callbacks, and each of them only posts a
        // decode request.
        mInputBufferQueue.setOutputCallback(this);
    }

    public void setOutputBufferQueue(MediaBufferQueue<YYMediaSample> queue)
    {
        mOutputBufferQueue = queue;
        mOutputBufferQueue.setInputCallback(this);
    }

    public void setOutputFilter(AbstractYYMediaFilter filter)
    {
        mOutputFilter = filter;
    }

    public void setVideoDecoderGroup(VideoDecoderGroupFilter decoderGroup)
    {
        mDecoderGroup = decoderGroup;
    }

    @Override
    public void outputMediaSample(YYMediaSample sample) {
        // The sample argument is only logged; the pass reads its input from mInputBufferQueue
        // itself.
        Log.e(TAG, "[FfmpegMediaCodecDecoderFilter] outputMediaSample sample.buffersize: " + sample.mBufferSize);
        decodeFrame();
    }

    @Override
    public void getMediaSample(SampleType type) {
        // Requests for other sample types are ignored.
        if (SampleType.VIDEO != type)
        {
            return;
        }

        decodeFrame();

    }

    @Override
    public void onPause() {
        Log.e(TAG, "[FfmpegMediaCodecDecoderFilter] onPause");
    }

    @Override
    public void onResume() {
        Log.e(TAG, "[FfmpegMediaCodecDecoderFilter] onResume");

    }

    @Override
    public void onStart() {
        Log.e(TAG, "[FfmpegMediaCodecDecoderFilter] onStart");
    }

    @Override
    public void onStop() {
        Log.e(TAG, "[FfmpegMediaCodecDecoderFilter] onStop");
    }

    public void setmOutputTextureMode(boolean textureMode)
    {
        mOutputTextureMode = textureMode;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Any other message code is ignored.
        switch(msg.what)
        {
            case MSG_DECODER:
                doDecodeFrame();
                break;
            case MSG_INIT_DECODER:
                doInitDecoder();
                break;
        }
    }

    @Override
    public void decodeFrame()
    {
        // Before initDecoder or after releaseDecoder the thread is null, so the request is
        // dropped.
        if (mDecoderThread != null)
        {
            mDecoderThread.sendEmptyMessage(MSG_DECODER);
        }
    }

    /**
     * Delayed retry; used with 100 ms when the output filter refuses a frame and with 10 ms when
     * the codec has no output ready.
     */
    private void decodeFrameDelay(long delay)
    {
        if (mDecoderThread != null)
        {
            mDecoderThread.sendEmptyMessageDelayed(MSG_DECODER, delay);
        }
    }

    /**
     * Key and value are both the input pts in milliseconds; TreeMap iteration yields the smallest
     * first, so outputs get input times in ascending order. For example, inputs 0, 66, 33 give
     * outputs 0, 33, 66. Duplicate times collapse into one entry.
     */
    public TreeMap<Long, Long> mDts2PtsMap = new TreeMap<>();
    public AtomicInteger mSampleCounter = new AtomicInteger(0);
    public synchronized void doDecodeFrame()
    {
        if (mIsStopped)
        {
            return;
        }
        if (mDecoder != null && mInputBufferQueue != null)
        {

            //如果上一个没有处理完，先处理上一个
            if (mLastDecodeSample != null) {

                if (tryToDeliverToOuputFilter(mLastDecodeSample))
                {
                    mLastDecodeSample.decRef();
                    mLastDecodeSample = null;
                }
                else
                {
                    return;
                }
            }
            // Input is fed before output is drained, so a frame queued in this pass can come out
            // in the same pass.
            if (!mInputEos)
                addSampleToCodec();
            if (!mOutputEos)
                decodeSampleFromCodec();
        }
    }


    private void addSampleToCodec()
    {
        // feed samples while the codec has free input buffers
        while(true)
        {
            // The sample is only peeked; it is removed after it is queued, so when no input buffer
            // is free it stays at the head for the next pass.
            YYMediaSample sample = mInputBufferQueue.peek();
            if (sample == null)
            {
                break;
            }

            if (mAllocator == null)
            {
                mAllocator = sample.mAllocator;
            }

            // With the zero timeout, a negative index means no free input buffer, which ends the
            // loop.
            int index = mDecoder.dequeueInputBuffer(TIMEOUT_US);

            if (index >= 0)
            {
                if (sample.mEndOfStream)
                {
                    // The end-of-stream marker carries no data: size 0, pts 0 and the EOS flag.
                    // Feeding stops after it.
                    mDecoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    mInputBufferQueue.remove();

                    mInputEos = true;
                    break;
                }

                //队列中还有记录，尝试抽取sample
                mDts2PtsMap.put(sample.mYYPtsMillions, sample.mYYPtsMillions);

                int size = sample.mBufferSize;
                // Nanoseconds to microseconds for the codec; for example, 33,000,000 ns becomes
                // 33,000 µs.
                long pts = sample.mAndoridPtsNanos / 1000;

                ByteBuffer input = mCodecBufferCompatWrapper.getInputBuffer(index);
                // Copies the sample's remaining bytes and advances its position; the size queued
                // is mBufferSize, not the count of bytes copied.
                input.put(sample.mDataByteBuffer);
                mDecoder.queueInputBuffer(index, 0, size, pts, 0);
                Log.e(TAG, "queue inputindex: " + index);
                mInputBufferQueue.remove();

            }
            else
            {
                break;
            }

        }
    }

    /**
     * A decoded sample the output filter refused; it is held and retried at the start of each
     * pass, then decRef'd once accepted.
     */
    public YYMediaSample mLastDecodeSample = null;

    /**
     * Returns true when the output filter accepts the sample, and the caller then decRefs it. On
     * refusal, or with no output filter, the sample is kept in mLastDecodeSample and a pass is
     * scheduled in 100 ms.
     */
    private boolean tryToDeliverToOuputFilter(YYMediaSample sample)
    {
        if (mOutputFilter != null)
        {
            if (mOutputFilter.processMediaSample(sample, this))
            {
                return true;
            }
        }

        mLastDecodeSample = sample;
        decodeFrameDelay(100);
        return false;
    }

    private void decodeSampleFromCodec()
    {
        while(true)
        {
            // Drains every ready output buffer in one pass; only the cases below that return end
            // the loop.
            int index = mDecoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            switch(index)
            {
                // Buffers-changed and format-changed end the pass without scheduling another one,
                // so draining resumes only on the next decode request.
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    Log.e(TAG, "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED");
                    return;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    Log.e(TAG, "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED");
                    return;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    // No output ready yet: poll again in 10 ms unless end of stream has already
                    // been seen.
                    if (!mOutputEos)
                    {
                        decodeFrameDelay(10);
                    }
                    return;
                default:
                {
                    // other negative codes carry no buffer; poll again
                    if (index < 0)
                    {
                        // This break leaves only the switch, so the loop polls the codec again.
                        break;
                    }
                    Log.e(TAG, "got frame");
                    YYMediaSampleAlloc allocator = mAllocator != null ? mAllocator : YYMediaSampleAlloc.globalAllocator();
                    YYMediaSample sample = allocator.alloc();


                    Iterator<Map.Entry<Long, Long>> itr = mDts2PtsMap.entrySet().iterator();
                    if(itr.hasNext()) {
                        // The smallest pending pts goes to this frame; if the map is empty, the
                        // sample keeps whatever pts the allocator gave it.
                        sample.mYYPtsMillions = itr.next().getValue();
                        itr.remove();
                    }

                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                    {
                        mOutputEos = true;
                        // The state monitor is told decoding has finished before the empty
                        // end-of-stream sample is delivered downstream.
                        mFilterContext.mStateMonitor.onDecodeFinished(0);

                        sample.mEndOfStream = true;
                        sample.mDeliverToEncoder = true;
                        sample.mSampleType = SampleType.VIDEO;

                        boolean ret = tryToDeliverToOuputFilter(sample);
                        if (ret)
                        {
                            //输出到filter后，填充完成，递减输入sample的引用计数
                            sample.decRef();
                        }
                        else
                        {
                            // The codec buffer is released even on refusal, because the held
                            // sample does not reference codec memory; returning stops draining
                            // until the retry delivers the held sample.
                            mDecoder.releaseOutputBuffer(index, false);
                            return;
                        }
                    }
                    else
                    {
                        ByteBuffer data = mCodecBufferCompatWrapper.getOutputBuffer(index);
                        ++mFrameNo;

                        Log.e(TAG, "buffeinfo size:" + mBufferInfo.size + "data.remaing: " + data.remaining());

                        // Codec output is copied into a heap buffer so the codec buffer can be
                        // released right away; flip then leaves position 0 and limit at the copied
                        // length for readers.
                        sample.mDataByteBuffer = ByteBuffer.allocate(data.remaining());

                        if (sample.mDataByteBuffer == null)
                        {
                            Logger.e(TAG, "no memory to allocate for decode");
                            mError = true;
                            return;
                        }

                        sample.mDataByteBuffer.put(data);
                        sample.mDataByteBuffer.flip();
                        sample.mBufferOffset = 0;
                        sample.mDeliverToEncoder = true;

                        sample.mWidth = mWidth;
                        sample.mHeight = mHeight;
                        sample.mPlanWidth = mPlanWidth;
                        sample.mPlanHeight = mPlanHeight;
                        sample.mSampleType = SampleType.VIDEO;

                        // Encode size comes from the context's encoder config, not from the
                        // decoded size.
                        sample.mEncodeWidth = mFilterContext.getVideoEncoderConfig().getEncodeWidth();
                        sample.mEncodeHeight = mFilterContext.getVideoEncoderConfig().getEncodeHeight();

                        // Milliseconds to nanoseconds; for example, 33 ms becomes 33,000,000 ns.
                        sample.mAndoridPtsNanos = sample.mYYPtsMillions * 1000000;
                        mFilterContext.mStateMonitor.onDecodeFrame(0, sample.mYYPtsMillions);

                        boolean ret = tryToDeliverToOuputFilter(sample);
                        if (ret)
                        {
                            //输出到filter后，填充完成，递减输入sample的引用计数
                            sample.decRef();
                        }
                        else
                        {
                            mDecoder.releaseOutputBuffer(index, false);
                            return;
                        }
                    }

                    // Released only after a successful delivery; the break continues the drain
                    // loop.
                    mDecoder.releaseOutputBuffer(index, false);
                    break;
                }
            }
        }
    }

    @Override
    public void onFormatChanged(MediaInfo mediaInfo) {
        // The new dimensions apply only to frames drained after this call; frames already
        // delivered keep the old values.
        mWidth = mediaInfo.width;
        mHeight = mediaInfo.height;
        mPlanWidth = mediaInfo.planeWidth ;
        mPlanHeight = mediaInfo.planeHeight;
        Log.e(TAG, "onFormatChanged:" +
                "width=" + mWidth + "," +
                "height=" + mHeight + "," +
                "planeWidth=" + mPlanWidth + "," +
                "planeHeight=" + mPlanHeight);
    }
}
