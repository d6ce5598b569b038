/*
 * Decodes the video track of a MediaExtractor through a codec that renders each frame into an
 * InputSurface, and hands back that surface's texture id. The usual order is: selectVideoTrack
 * picks the track and records its format, size and mime; init builds a
 * MediaCodecWrapperCompositor, and configureCodec sets up the surface, configures the codec and
 * starts it; then decodeFrame or decodeAndUpdateTexture runs once per frame. decodeFrame and
 * seekTo require the public inited flag to be true, and init does not change that flag. The two
 * end-of-stream flags are shared state between decoding and seeking, and seekTo clears both.
 */
package com.zalsaza.gpuimagefilter.utils;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.zalsaza.svplayer.CodecBufferCompatWrapper;
import com.zalsaza.svplayer.ICodec;
import com.zalsaza.svplayer.MediaCodecWrapperCompositor;
import com.zalsaza.svplayer.MediaDecoder;
import com.zalsaza.svplayer.MediaExtractor;
import com.zalsaza.svplayer.MediaExtractorCompositor;
import com.zalsaza.svplayer.MediaExtractorCompositorListener;
import com.zalsaza.svplayer.surface.InputSurface;
import com.zalsaza.toolbox.gles.utils.FrameBuffer;
import com.zalsaza.toolbox.gles.utils.GLTrace;
import com.zalsaza.toolbox.log.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransitionVideoDecoder {
    private static final String LOG_TAG="TransitionVideoDecoder";
    /**
     * Built by initVideoTexture from the current width and height, and freed by
     * releaseVideoTexture or destroy.
     */
    public FrameBuffer videoTexture;
    /**
     * Set once the codec hands out a buffer flagged end-of-stream; after that decodeFrame returns
     * -1 until seekTo clears it.
     */
    public boolean endOfOutputStream=false;
    /**
     * Set once the extractor runs out of samples, which stops any further input from being queued.
     */
    public boolean endOfInputStream=false;
    public InputSurface inputSurface;

    public ICodec codec;
    /**
     * Filled by updateTexImage2 from the SurfaceTexture for the frame that was latched last.
     */
    public float[] transformMatrix = new float[16];
    /**
     * Taken from the track format in selectVideoTrack, then replaced by the cropped size when the
     * codec reports a new output format.
     */
    public int width;
    public int height;
    public MediaExtractor extractor;
    public MediaFormat trackFormat;
    /**
     * selectVideoTrack allocates this buffer, but decodeFrame replaces it with the codec's own
     * input buffer on each pass.
     */
    public ByteBuffer inputBuffer;
    public MediaCodec.BufferInfo bufferInfo;

    public String mime;

    public CodecBufferCompatWrapper bufferWrapper;
    public AtomicBoolean inited = new AtomicBoolean(false);

    public String getName(){
        return name;
    }
    public String name = "";

    /**
     * 解码一帧并渲染到InputSurface，返回InputSurface关联的纹理id，失败返回-1。
     * 请尽量使用{@link #decodeAndUpdateTexture()} 取代这个方法。
     */
    @TargetApi(16)
    public int decodeFrame(){
        // Calls made before init, or after the end of output, fail at once without touching the
        // codec.
        if (!inited.get() || endOfOutputStream) {
            Logger.e(LOG_TAG,"Not inited yet.mInited "+inited +" mEndOfOutputStream "+endOfOutputStream);
            return -1;
        }
        // Counts INFO_TRY_AGAIN_LATER results within this call only, so every call starts again
        // from zero.
        int tryAgainTime = 0;//decodeframe里的tryagain控制
        // Each pass queues at most one input sample and then polls the output once; the call
        // returns as soon as one output buffer has been rendered.
        while (!endOfOutputStream) {
            try {
                if (!endOfInputStream) {
                    /** 获取一个有效的输入流 index,提供给android系统填充*/
                    int inputIndex = codec.dequeueInputBuffer(100);
                    // A negative index means no input buffer is free, so feeding is skipped and
                    // the output is still polled.
                    if (inputIndex >= 0) {
                        inputBuffer = bufferWrapper.getInputBuffer(inputIndex);
                        /** 读取该帧的数据*/
                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        /** 读取该帧对应的时间*/
                        long presentationTimeUs = extractor.getSampleTime();
                        /** 用于区分video数据源是否发生了变化*/
                        int videoChangedType = extractor.videoChangedType();
                        // The source reported a new encoding, so the sample is sent as codec
                        // config data rather than as a frame.
                        if (videoChangedType == 1) {
                            /**videoChangedType为1说明编码格式发生了变化，该帧以codec config 标志送入，时间戳为0*/
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                        } else if (videoChangedType == 2) {
                            /** videoChangedType为2时送入一个空的帧，时间戳为0 flag为End Of Stream*/
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            // Below API 21 the buffer wrapper is rebuilt after this end-of-stream
                            // marker, so later input buffers come from a fresh wrapper.
                            if (Build.VERSION.SDK_INT < 21){
                                bufferWrapper = new CodecBufferCompatWrapper(codec);
                            }
                        } else {
                            int flag = 0;
                            // readSampleData returns a negative size, or the sample time is -1,
                            // when the extractor is exhausted; an empty end-of-stream buffer of
                            // size 0 is then queued so the codec can release the frames it still
                            // holds.
                            if (sampleSize < 0 || presentationTimeUs == -1) {
                                endOfInputStream = true;
                                flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                                sampleSize = 0;
                                Logger.info(LOG_TAG,"TransitionVideoDecoder mEndOfInputStream true.");
                            }
                            /**将编码好的sample 压入对应的inputIndex 数组的指定位置，同时附带其他信息*/
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, flag);
                            // The extractor only advances in this branch, so config and
                            // end-of-stream markers from source changes do not consume a sample
                            // here.
                            extractor.advance();/** 前进到下一帧*/
                        }

                    }
                }
                /** 尝试从输出流中获取一块可用的index*/
                int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 100);
                if (outputIndex >= 0) {
                    // The end-of-stream buffer is still rendered and its texture returned; the
                    // next call then stops at the first check.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                        endOfOutputStream = true;
                        Logger.info(LOG_TAG,"TransitionVideoDecoder mEndOfOutputStream true. ");
                    }
                    // Passing true renders the buffer to the InputSurface. The texture id stays
                    // the same each time, and the new image is only latched by updateTexImage2.
                    codec.releaseOutputBuffer(outputIndex, true);/** 将数据渲染到inputSurface*/
                    int textureId = getTextureId2();
                    if (textureId == -1) {
                        Logger.e(LOG_TAG,"TransitionVideoDecoder decodeFrame: getTextureId() -1 ");
                    }
                    return textureId;
                } else {
                    if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat oformat = codec.getOutputFormat();
                        // Crop keys give the visible size. For example, KEY_HEIGHT 1088 with
                        // crop-top 0 and crop-bottom 1079 gives 1079 + 1 - 0 = 1080.
                        width = oformat.getInteger(MediaFormat.KEY_WIDTH);//如果该格式是视频相关的视频流格式那么他包含宽度WIDTH
                        if (oformat.containsKey("crop-left") && oformat.containsKey("crop-right")) {
                            /** 当视频高度不能整除对应的规则时候，其实系统会填0,也就是说 视频本身的像素数据有可能不包含这些填0的部分。有些时候你可能需要裁减掉这些填0的部分那个，那么可能需要下面2个参数*/
                            width = oformat.getInteger("crop-right") + 1 - oformat.getInteger("crop-left");
                        }
                        height = oformat.getInteger(MediaFormat.KEY_HEIGHT);//如果该格式是视频相关的视频流格式那么他也包含高度HEIGHT
                        if (oformat.containsKey("crop-top") && oformat.containsKey("crop-bottom")) {
                            height = oformat.getInteger("crop-bottom") + 1 - oformat.getInteger("crop-top");
                        }
                        Logger.info(LOG_TAG,"TransitionVideoDecoder INFO_OUTPUT_FORMAT_CHANGED . width " + width + " height " + height );
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        Logger.info(LOG_TAG,"TransitionVideoDecoder INFO_OUTPUT_BUFFERS_CHANGED .");
                        bufferWrapper = new CodecBufferCompatWrapper(codec);//相当于这边你虽然bufferinfo是重复使用的但是每次都要重新从decoder中再次提取。想直接使用开始的缓存内容是不行的必须要先获取到有效的位置
                    } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // The call gives up on the 20th wait. Once input has ended, it gives up on
                        // the first wait instead, because no further input can arrive.
                        tryAgainTime++;
                        if (tryAgainTime == 20) {
                            return -1;
                        }
                        if (endOfInputStream) {
                            return -1;
                        }
                        Logger.info(LOG_TAG,"TransitionVideoDecoder INFO_TRY_AGAIN_LATER .tryAgainTime ");
                    } else {
                        Logger.info(LOG_TAG,"TransitionVideoDecoder Unknown " + " outputIndex " + outputIndex);
                    }
                }
            } catch (Exception e) {
                // The exception is logged and the call ends with -1, keeping the same end-of-stream
                // flags.
                Logger.e(LOG_TAG,"error " + "Exception: " + e + ", Message " + e.toString());
                return -1;
            }
        }
        Logger.e(LOG_TAG,"TransitionVideoDecoder decodeFrame: return -1 ");
        return -1;
    }

    @TargetApi(16)
    public int decodeAndUpdateTexture(){
        // On success the frame is latched and transformMatrix is refreshed before the id is
        // returned; -1 is passed through unchanged.
        int textureId = decodeFrame();
        if (textureId >=0){
            updateTexImage2();
            textureId = getTextureId2();
        }
        return textureId;
    }

    @TargetApi(16)
    public void destroy(){
        // Releases in this order: extractor, codec (stopped before release), input surface, then
        // texture.
        if(extractor !=null){
            extractor.release();
            extractor = null;
        }
        try { //有可能会出现异常
            if (codec !=null){
                codec.stop();
                codec.release();
                codec = null;
            }
        } catch (IllegalArgumentException ex) {
            codec.release();
            Logger.e(LOG_TAG,"destroy: invalid surface or format:" + ex.getMessage());
            throw ex;
        } catch (IllegalStateException ex) {
            codec.release();
            Logger.e(LOG_TAG,"destroy: illegal state:" + ex.getMessage());
            throw ex;
        }
        releaseInputSurface();
        inputBuffer = null;
        releaseVideoTexture();
        if (bufferWrapper!=null){
            bufferWrapper = null;
        }
    }

    public void releaseVideoTexture(){
        if (videoTexture != null){
            videoTexture.release();
            videoTexture = null;
        }
    }

    /**
     * Has an effect only when the codec is a MediaCodecWrapperCompositor; any other codec is left
     * as it is.
     */
    public void setCodecCacheDisabled(boolean disabled) {
        if (codec instanceof com.zalsaza.svplayer.MediaCodecWrapperCompositor) {
            ((MediaCodecWrapperCompositor)codec).disableCacheCodec(disabled);
        }
    }

    /**
     * 获取Input Surface 的纹理id
     * 请尽量使用{@link #decodeAndUpdateTexture()} 取代这个方法。
     * @return InputSurface 关联的纹理id，没有InputSurface时返回-1
     */
    public int getTextureId2() {
        return inputSurface == null ? -1 : inputSurface.getTextureId();
    }
    /**
     * 创建解码器并完成配置，解码器已存在时直接返回true
     */
    @TargetApi(16)
    public boolean init()
    {
        // An existing codec is reported as success without being reconfigured. An IOException
        // while building the wrapper is printed and yields false.
        boolean success = false;
        try
        {
            if (codec == null){
                ICodec codecWrapper;
                // The mime stored by selectVideoTrack chooses the decoder when it is set;
                // otherwise the wrapper is built with no arguments.
                if(mime != null) {
                    codecWrapper = new MediaCodecWrapperCompositor(mime, MediaDecoder.CodecType.VIDEO);
                }else{
                    codecWrapper = new MediaCodecWrapperCompositor();
                }
                success = configureCodec((MediaCodecWrapperCompositor) codecWrapper);
            } else {
                success = true;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return success;
    }

    public boolean configureCodec(MediaCodecWrapperCompositor codec) {
        // This runs before the null checks, so even a call that returns false replaces the input
        // surface.
        setupInputSurface();
        if (codec != null && trackFormat != null) {
            this.codec = codec;
            if (Build.VERSION.SDK_INT >= 18) {
                Logger.info(LOG_TAG,"Create MIME "+ mime + ", Decoder : " + this.codec.getName());
            } else {
                Logger.info(LOG_TAG,"Create MIME "+ mime + ", Decoder : " + this.codec.toString());
            }
            // A compositor extractor lets the codec prepare codecs for its sources, switch to this
            // track's mime, take the InputSurface object itself, and listen for source changes. A
            // plain extractor gets the raw Surface instead.
            if (extractor instanceof MediaExtractorCompositor) {
                try {
                    codec.initCodecs((MediaExtractorCompositor)extractor);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                codec.makeCurrent(trackFormat.getString(MediaFormat.KEY_MIME));
                codec.configure(trackFormat, inputSurface, null, 0);
                ((MediaExtractorCompositor)extractor).setListener(codec);
            } else {
                codec.configure(trackFormat, inputSurface.getSurface(), null, 0);
            }
            // decodeFrame relies on the BufferInfo and the buffer wrapper created here after
            // start.
            codec.start();
            bufferInfo = new MediaCodec.BufferInfo();
            bufferWrapper = new CodecBufferCompatWrapper(codec);
            return true;
        } else {
            return false;
        }
    }
    // TODO inputsurface 里面已经创建了texture  这里又创建了一个， 需要去掉这里吗？
    public void initVideoTexture(){
        GLTrace.checkGlError("initVideoTexture begin");
        // Uses whatever width and height are current, so the size must come from selectVideoTrack
        // or an output-format change first.
        videoTexture = new FrameBuffer(width, height);//创建视频画面纹理
        GLTrace.checkGlError("initVideoTexture end");
    }
    public final void releaseInputSurface() {
        // Does nothing to the surface when none is held.
        if (inputSurface != null) {
            inputSurface.release();
        }
        inputSurface = null;
        Logger.info(LOG_TAG,"inputSurfaceRelease  ");
    }

    public final void setupInputSurface() {
        // Releasing the old surface first means only one surface is held at a time.
        if (inputSurface != null){
            inputSurface.release();
        }
        inputSurface = new InputSurface();
        inputSurface.setup();
    }

    public boolean isFinished() {
        // Also true before init, so callers treat an uninitialised decoder as done.
        return endOfOutputStream||!inited.get();
    }

    @TargetApi(16)
    public  int seekTo(long timeUs, int mode) {
        if (!inited.get()){
            Logger.e(LOG_TAG,"TransitionVideoDecoder seek To not init yet");
            return -1;
        }
        // The codec is flushed to drop data queued before the seek, and both flags are reset so
        // decodeFrame feeds again and returns the first frame it renders after the new position.
        extractor.seekTo(timeUs, mode);/** 移动到指定时间戳*/
        codec.flush();
        endOfInputStream = false;
        endOfOutputStream = false;
        return decodeFrame();
    }

    public void setEndOfOutputStream(boolean endOfOutputStream) {
        this.endOfOutputStream = endOfOutputStream;
    }

    @TargetApi(16)
    public boolean selectVideoTrack(MediaExtractor extractor) {
        this.extractor = extractor;
        // The first track whose mime starts with "video" wins, and any later tracks are never
        // looked at.
        for (int i = 0; i < this.extractor.getTrackCount(); i++) {
            MediaFormat format = this.extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video")) {
                this.extractor.selectTrack(i);
                trackFormat = format;
                width = trackFormat.getInteger(MediaFormat.KEY_WIDTH);
                height = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);
                this.mime = mime;
                format.getLong(MediaFormat.KEY_DURATION);
                // Sized at four bytes per pixel; for example, 1920x1080 gives 8,294,400 bytes.
                inputBuffer = ByteBuffer.allocate(width*height*4);
                return true;
            }
        }
        // The listener is only set here when no video track was found, and the method then returns
        // false.
        if (extractor instanceof MediaExtractorCompositor && codec instanceof MediaExtractorCompositorListener) {
            ((MediaExtractorCompositor)extractor).setListener((MediaExtractorCompositorListener)codec);
        }
        return false;
    }
    public void updateTexImage2(){
        // updateTexImage latches the newest rendered frame into the texture, so it must run on the
        // thread whose GL context owns the SurfaceTexture.
        inputSurface.getSurfaceTexture().updateTexImage();
        inputSurface.getSurfaceTexture().getTransformMatrix(transformMatrix);
    }
}
