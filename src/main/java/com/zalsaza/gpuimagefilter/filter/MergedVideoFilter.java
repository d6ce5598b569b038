/*
 * Composites several regions of each incoming frame, plus frames from extra decoded videos,
 * through one ElbeDex effect into the filter's own output texture. updateParams reads bits of each
 * parameter's operation type: bit 0x40 opens the extra video decoders, and bit 1 loads the effect
 * path, parses the rectangle list from uiinfo.conf, sizes the input texture array, resizes the
 * output and creates or updates the effect. processMediaSample then, on each frame, clips each
 * rectangle into its own framebuffer and decodes each extra video up to the frame's time. It
 * passes all of these textures to applyFrame and draws the result downstream. Decoders must exist
 * before the path is parsed, because the input texture count includes them.
 */
package com.zalsaza.gpuimagefilter.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;

import app.render.TextureRenderer;

import com.elbedex.ElbeDex;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.MergedVideoFilterParameter;
import com.zalsaza.gpuimagefilter.utils.DecodeVideoWrapper;
import com.zalsaza.toolbox.gles.utils.FrameBuffer;
import com.zalsaza.toolbox.gles.utils.GLTrace;
import com.zalsaza.toolbox.gles.utils.GLUtils;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MergedVideoFilter extends BaseFilter {
    private final static String TAG = "MergedVideoFilter";

    /**
     * The rectangle array is read from the nested path videoConfig, then mergedVideo, then
     * videoConfig again, then rect, so this key is used at two levels.
     */
    private final static String KEY_VIDEO_CONFIG = "videoConfig";

    private final static String KEY_MERGED_VIDEO = "mergedVideo";

    private final static String KEY_RECT = "rect";

    private final static String KEY_X = "x";

    private final static String KEY_Y = "y";

    private final static String KEY_WIDTH = "width";

    private final static String KEY_HEIGHT = "height";

    private final static String KEY_UIINFO_CONF = "uiinfo.conf";

    /**
     * Gates the whole effect path in processMediaSample; it becomes true only after the effect
     * exists and the config framebuffers are built.
     */
    private boolean mIsUseEffect = false;
    /**
     * Reused on every frame to carry face and audio data into prepareFrameData; init replaces it
     * with a fresh object.
     */
    private ElbeDex.OF_FrameData mFrameData = null;
    /**
     * Recorded by init and compared by updateTargetOutputSize; after a config parse it equals the
     * first rectangle's size.
     */
    private int mTargetOutputWidth = 0;
    private int mTargetOutputHeight = 0;

    // 视频源输入列表，大背景加上小视频数量
    private List<DecodeVideoWrapper> mDecodeVideoWrapperList = new ArrayList<DecodeVideoWrapper>();
    /**
     * Number of rectangles plus the number of decoders present at parse time; decoders added later
     * get no slot, and processMediaSample skips them through its index check.
     */
    private int mInputTextureCount = 0;
    /**
     * Slots run in a fixed order: one per rectangle first, then one per decoder, in list order.
     */
    private ElbeDex.OF_Texture[] mInputTextureArr = null;
    private ElbeDex.OF_Texture[] mOutputTextureArr = null;

    /**
     * Rectangles from the last line of uiinfo.conf that parsed; the first one sets the size of
     * every config framebuffer and of the output.
     */
    private VideoRect[] mVideoConfigRects = null;
    /**
     * One framebuffer per rectangle, each sized to the first rectangle.
     */
    private FrameBuffer[] mVideoFrameBuffers = null;
    /**
     * Per-rectangle texture coordinates, filled lazily by calculateTexCoord and reset to null
     * whenever the rectangles are parsed again.
     */
    private FloatBuffer[] mVideoTexCoordBuffers = null;
    // 纹理坐标，范围0-1
    private float[] mClipTexCoord = new float[] {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Draws the incoming 2D texture; the OES renderer draws the external textures produced by the
     * video decoders.
     */
    private TextureRenderer mGLTextureRenderer = null;
    private TextureRenderer mGLTextureRendererOES = null;

    /**
     * Builds and caches the texture coordinates that clip one rect out of a source frame of width
     * by height pixels. For example, left 100 and width 200 on a 400-pixel-wide frame give u from
     * 0.25 to 0.75. Each index is computed once, from the size seen on the first call after the
     * rects are parsed, and reused after that. mClipTexCoord is only a scratch array for the four corners.
     */
    private void calculateTexCoord(int index, VideoRect videoRect, int width, int height) {
        // Allocated on first use with one entry per rectangle, so the rectangles must be parsed
        // before the first draw.
        if (mVideoTexCoordBuffers == null) {
            mVideoTexCoordBuffers = new FloatBuffer[mVideoConfigRects.length];
        }
        // Once an entry is filled it is never recomputed, so later changes in the source frame
        // size do not affect it.
        if (mVideoTexCoordBuffers[index] == null) {
            // Corners are stored as left-top, right-top, left-bottom, right-bottom. For example,
            // top 50 and height 100 on a 200-pixel-high frame give v from 0.25 to 0.75.
            mClipTexCoord[0] = (float)videoRect.left / width;
            mClipTexCoord[1] = (float)videoRect.top / height;
            mClipTexCoord[2] = (float)(videoRect.left + videoRect.width) / width;
            mClipTexCoord[3] = mClipTexCoord[1];
            mClipTexCoord[4] = mClipTexCoord[0];
            mClipTexCoord[5] = (float)(videoRect.top + videoRect.height) / height;
            mClipTexCoord[6] = mClipTexCoord[2];
            mClipTexCoord[7] = mClipTexCoord[5];
            mVideoTexCoordBuffers[index] = GLUtils.createFloatBuffer(mClipTexCoord);
        }
    }

    // create the decode player for video when add filter
    private boolean initVideoPlayer(MergedVideoFilterParameter.VideoInfo videoInfo) {
        Logger.info(TAG, "initVideoPlayer videoPath:" + videoInfo.videoPath);
        // The wrapper receives the base class's mUseForPlayer flag.
        DecodeVideoWrapper decodeVideoWrapper = new DecodeVideoWrapper(mUseForPlayer);
        // Offset of this video on the background timeline, in milliseconds; processMediaSample
        // subtracts it from each sample time.
        decodeVideoWrapper.mStartTime2Background = videoInfo.startTime;
        boolean extractorRet = decodeVideoWrapper.initVideoExtractor(videoInfo.videoPath);
        boolean decoderRet = decodeVideoWrapper.initVideoDecoder();
        // The texture is set up even when the extractor or decoder failed; only a wrapper where
        // both succeeded is added to the list.
        decodeVideoWrapper.initVideoTexture();
        if (extractorRet && decoderRet) {
            Logger.info(TAG, "initVideoPlayer success:" + videoInfo.videoPath);
            decodeVideoWrapper.mInited.set(true);
            mDecodeVideoWrapperList.add(decodeVideoWrapper);
        } else {
            Logger.error(TAG, "initVideoPlayer error:" + videoInfo.videoPath);
            decodeVideoWrapper.mInited.set(false);
            return false;
        }
        return true;
    }

    /**
     * A null list counts as success; the loop stops at the first failure, and videos opened before
     * it stay in the list.
     */
    private boolean initVideoPlayers(List<MergedVideoFilterParameter.VideoInfo> videoInfoList) {
        if (videoInfoList == null) {
            return true;
        } else {
            for (MergedVideoFilterParameter.VideoInfo videoInfo : videoInfoList) {
                if (!initVideoPlayer(videoInfo)) {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Reads the config line by line, parsing each line as JSON. A line that fails is logged and
     * skipped, and the last line that yields a rectangle array wins.
     */
    private void parseUiInfoConf(String baseFiterFolder) {
        String confPath = baseFiterFolder + "/" + KEY_UIINFO_CONF;
        try {
            FileInputStream fstream = new FileInputStream(confPath);
            InputStreamReader inputStreamReader = new InputStreamReader(fstream, "UTF-8");
            BufferedReader br = new BufferedReader(inputStreamReader);
            String strLine;
            while ((strLine = br.readLine()) != null) {
                try {
                    JSONObject json = new JSONObject(strLine);
                    JSONArray rectArray =
                            json.getJSONObject(KEY_VIDEO_CONFIG).getJSONObject(KEY_MERGED_VIDEO).getJSONObject(KEY_VIDEO_CONFIG)
                                    .getJSONArray(KEY_RECT);

                    VideoRect[] rects = new VideoRect[rectArray.length()];
                    for (int i = 0; i < rectArray.length(); ++i) {
                        JSONObject obj2 = rectArray.getJSONObject(i);
                        int left = obj2.getInt(KEY_X);
                        int top = obj2.getInt(KEY_Y);
                        int width = obj2.getInt(KEY_WIDTH);
                        int height = obj2.getInt(KEY_HEIGHT);
                        rects[i] = new VideoRect(left, top, width, height);
                    }
                    mVideoConfigRects = rects;
                    // Cached texture coordinates belong to the old rectangles, so they are dropped
                    // for recomputation.
                    mVideoTexCoordBuffers = null;
                } catch (Exception e) {
                    Logger.error(TAG, "parse filter config exception:" + e.getMessage());
                }
            }
            // 输入贴图和输出贴图
            if (mVideoConfigRects.length > 0 && mVideoConfigRects[0] != null) {
                // For example, three rectangles and two decoders already in the list give five
                // input slots.
                mInputTextureCount = mVideoConfigRects.length;
                if (mDecodeVideoWrapperList.size() > 0) {
                    mInputTextureCount += mDecodeVideoWrapperList.size();
                }
                mInputTextureArr = new ElbeDex.OF_Texture[mInputTextureCount];
                for (int i = 0; i < mInputTextureCount; i++) {
                    mInputTextureArr[i] = new ElbeDex.OF_Texture();
                }
                // The effect always writes to a single output texture.
                mOutputTextureArr = new ElbeDex.OF_Texture[1];
                mOutputTextureArr[0] = new ElbeDex.OF_Texture();

                // Rebuilds the base output only when the first rectangle's size differs from the
                // current target size.
                updateTargetOutputSize(mVideoConfigRects[0].width, mVideoConfigRects[0].height);
            }

            // The streams are closed only when reading and parsing finish without an exception
            // reaching the outer catch.
            fstream.close();
            inputStreamReader.close();
            br.close();
        } catch (Exception e) {
            Logger.error(TAG, "parse filter config exception:" + e.getMessage());
        }
    }

    /**
     * Only a path containing a slash is used; its folder is where uiinfo.conf and the effect's
     * resources are looked up.
     */
    private void updateParamPath(MergedVideoFilterParameter parameter) {
        if (parameter.mEffectPath != null) {
            Logger.info(TAG, "updateParamPath mEffectPath:" + parameter.mEffectPath);
            // get the base filter config floader
            int lastPathIndex = parameter.mEffectPath.lastIndexOf("/");
            if (lastPathIndex < 0) {
                Logger.error(TAG, "MergedVideoFilter_backup param is invalid:" + parameter.mEffectPath + ",just return!!!");
                return;
            }
            // For example, the path /x/y/z gives the folder /x/y.
            String folder = parameter.mEffectPath.substring(0, lastPathIndex);
            parseUiInfoConf(folder);

            // The effect is created once; a positive id marks it as present, and later path
            // changes update that same effect.
            if (mFilterId <= 0) {
                mFilterId = ElbeDex.createEffectFromFile(mOFContext, parameter.mEffectPath, folder);
                if (mFilterId <= 0) {
                    Logger.error(TAG, "createEffectFromFile failed.just return");
                    mIsUseEffect = false;
                    return;
                }
            } else {
                ElbeDex.updateEffectFromFile(mOFContext, mFilterId, parameter.mEffectPath, folder);
            }

            // Runs after parseUiInfoConf, since buffer size and count come from the freshly parsed
            // rectangles.
            initVideoConfigFrameBuffer();// 窄带视频的帧缓存

            registerOFCallbackMsg();
            mIsUseEffect = true;
        } else {
            mIsUseEffect = false; // 不用滤镜，避免遗漏
        }

    }

    /**
     * 动态调节输出纹理大小的效果
     * 
     * @param outputWidth
     * @param outputHeight
     */
    private void updateTargetOutputSize(int outputWidth, int outputHeight) {
        // Base resources are rebuilt only when the size really changes. Framebuffer reuse is
        // turned off around clear and init, then turned back on.
        if (outputWidth != mTargetOutputWidth || outputHeight != mTargetOutputHeight) {
            setFrameBufferReuse(false);
            super.clear();
            init(mContext, outputWidth, outputHeight, false, mOFContext);
            setFrameBufferReuse(true);
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void destroy() {
        // Tears down the base first, then the config framebuffers, the decoders, both renderers,
        // and finally the effect.
        GLTrace.checkGlError("destroy start");
        super.destroy();
        GLTrace.checkGlError("destroy end");

        destroyConfigFrameBuffer();

        for (DecodeVideoWrapper decodeVideoWrapper : mDecodeVideoWrapperList) {
            decodeVideoWrapper.destroy();
        }

        if (mGLTextureRenderer != null) {
            mGLTextureRenderer.release();
            mGLTextureRenderer = null;
        }

        if (mGLTextureRendererOES != null) {
            mGLTextureRendererOES.release();
            mGLTextureRendererOES = null;
        }

        // -1 marks "no effect"; a successful create always yields a positive id.
        if (mFilterId != -1) {
            ElbeDex.destroyEffect(mOFContext, mFilterId);
            mFilterId = -1;
        }
        GLTrace.checkGlError("destroy end");
        Logger.info(TAG, "destroy");

    }

    /**
     * Besides base setup, this stores the target size, recreates the frame data holder, and builds
     * both renderers, the second one bound to the external OES texture target.
     */
    @Override
    public void init(Context context, int outputWidth, int outputHeight, boolean sharready, int ofContext) {
        GLTrace.checkGlError("init start");
        super.init(context, outputWidth, outputHeight, sharready, ofContext);
        GLTrace.checkGlError("init end");
        mTargetOutputWidth = outputWidth;
        mTargetOutputHeight = outputHeight;
        Logger.info(TAG, "init outputWidth=" + outputWidth + " outputHeight=" + outputHeight);
        mFrameData = new ElbeDex.OF_FrameData();

        mGLTextureRenderer = new TextureRenderer();

        mGLTextureRendererOES = new TextureRenderer();
        mGLTextureRendererOES.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * Clearing the array also turns off the effect path in processMediaSample, which needs
     * non-null framebuffers.
     */
    public void destroyConfigFrameBuffer() {
        if (mVideoFrameBuffers == null) {
            return;
        }
        for (int i = 0; i < mVideoFrameBuffers.length; ++i) {
            mVideoFrameBuffers[i].release();
        }
        mVideoFrameBuffers = null;
        GLTrace.checkGlError("destroyConfigFrameBuffer end");
    }

    public void initVideoConfigFrameBuffer() {
        if (mVideoConfigRects == null || mVideoConfigRects.length == 0 || mVideoConfigRects[0] == null) {
            return;
        }
        int width = mVideoConfigRects[0].width;
        int height = mVideoConfigRects[0].height;
        // The buffers are kept only while they still match the first rect's size and the number of
        // rects. Otherwise they are destroyed and rebuilt.
        if (mVideoFrameBuffers != null && mVideoFrameBuffers[0] != null) {
            if (mVideoFrameBuffers[0].getWidth() == width && mVideoFrameBuffers[0].getHeight() == height
                    && mVideoFrameBuffers.length == mVideoConfigRects.length) {
                return;
            }
            destroyConfigFrameBuffer();
        }

        // Every buffer gets the first rectangle's width and height, even when other rectangles
        // give a different size.
        mVideoFrameBuffers = new FrameBuffer[mVideoConfigRects.length];
        for (int i = 0; i < mVideoConfigRects.length; ++i) {
            mVideoFrameBuffers[i] = new FrameBuffer(width, height);
        }
        GLTrace.checkGlError("initVideoConfigFrameBuffer end");
    }

    @Override
    public boolean processMediaSample(YYMediaSample yyMediaSample, Object userdata) {
        // When any precondition fails, the sample skips the effect and is passed downstream
        // unchanged.
        if (mIsUseEffect && mVideoConfigRects != null && mVideoFrameBuffers != null) {
            // 消息处理
            processSendMessage(yyMediaSample.mTimestampMs);

            // 音频的数据
            if (yyMediaSample.mAudioFrameData != null) {
                mFrameData.audioFrameData = yyMediaSample.mAudioFrameData;
                mFrameData.audioFrameData.microphoneVolume = yyMediaSample.mRecordAudioVolume;
            }

            // 人脸识别的数据
            if (mFrameData.faceFrameDataArr != null || mFrameData.audioFrameData != null) {
                // Runs whenever the face array is non-null, including an empty array, or audio has
                // been seen.
                ElbeDex.prepareFrameData(mOFContext, mTargetOutputWidth, mTargetOutputHeight, mFrameData);
            }

            // 前景动画和背景LUT动画同步到同一时间，背景视频纹理跟随着变化
            // effect animation with background video
            ElbeDex.seekEffectAnimation(mOFContext, mFilterId, (int) yyMediaSample.mTimestampMs);

            // 绘制小视频到输入贴图
            int width = yyMediaSample.mWidth;
            int height = yyMediaSample.mHeight;
            int i = 0;
            // i is not reset after this loop, so decoder textures take the slots right after the
            // rectangle slots.
            for (; i < mVideoConfigRects.length; ++i) {
                // 遍历输入
                mInputTextureArr[i].format = GLES20.GL_RGBA;
                mInputTextureArr[i].width = mVideoConfigRects[i].width;
                mInputTextureArr[i].height = mVideoConfigRects[i].height;
                mInputTextureArr[i].target = GLES20.GL_TEXTURE_2D;
                // Each rectangle is drawn by binding its framebuffer, drawing the clipped region
                // of the sample texture, and unbinding. The buffer's texture then becomes that
                // input slot.
                mVideoFrameBuffers[i].bind();
                // 根据视频源的宽高计算裁剪区域的纹理坐标
                calculateTexCoord(i, mVideoConfigRects[i], width, height);
                mGLTextureRenderer.drawFrame(yyMediaSample.mTextureId, GLUtils.VERTEX_BUFFER, 2, mVideoTexCoordBuffers[i], 2,
                        GLUtils.IDENTITY_MATRIX, GLUtils.IDENTITY_MATRIX, false);
                mVideoFrameBuffers[i].unbind();
                mInputTextureArr[i].textureID = mVideoFrameBuffers[i].getTextureId();
            }

            // 装饰视频解码准备要使用的转换矩阵
            for (DecodeVideoWrapper decodeVideoWrapper : mDecodeVideoWrapperList) {
                // Decoders beyond the counted slots are skipped, but i still advances for them.
                if (i < mInputTextureCount) {
                    mInputTextureArr[i].format = GLES20.GL_RGBA;
                    mInputTextureArr[i].width = decodeVideoWrapper.mVideoWidth;
                    mInputTextureArr[i].height = decodeVideoWrapper.mVideoHeight;
                    mInputTextureArr[i].target = GLES20.GL_TEXTURE_2D;
                    // 限定播放区间内
                    if (yyMediaSample.mTimestampMs < decodeVideoWrapper.mStartTime2Background
                            || yyMediaSample.mTimestampMs > decodeVideoWrapper.mEndTime2Background) {
                        mInputTextureArr[i].textureID = -1;
                    } else {
                        // The video's local time: for example, sample time 5000 ms with start 2000
                        // ms gives 3000 ms.
                        long renderTimestampMs = yyMediaSample.mTimestampMs - decodeVideoWrapper.mStartTime2Background;
                        long seekTimeStampMs = renderTimestampMs;
                        long currentTimeMs = decodeVideoWrapper.mBufferInfo.presentationTimeUs / 1000;
                        int textureId = -1;
                        // 解码获取对应时间戳的视频帧
                        while (seekTimeStampMs >= currentTimeMs) {
                            textureId = decodeVideoWrapper.decodeVideoFrame();
                            if (textureId == -1) {
                                break;
                            }
                            currentTimeMs = decodeVideoWrapper.mBufferInfo.presentationTimeUs / 1000;
                        }
                        // This overrides the earlier seek to the sample time, so with an in-range
                        // decoder the effect animation follows that decoder's local time.
                        ElbeDex.seekEffectAnimation(mOFContext, mFilterId, (int) seekTimeStampMs);
                        // A gap over one second triggers a seek. For example, jumping back to a
                        // target of 1000 ms while the decoder sits at 8000 ms.
                        if (Math.abs(seekTimeStampMs - currentTimeMs) > 1000) {
                            textureId = decodeVideoWrapper.seekToVideoFrame(seekTimeStampMs);
                        }
                        // 如果解码拉流没有新帧则维持上一帧不变
                        if (textureId != -1) {
                            // draw the decoded video frame texture
                            decodeVideoWrapper.mVideoFrameBuffer.bind();
                            mGLTextureRendererOES.drawFrame(textureId, GLUtils.VERTEX_BUFFER, 2, GLUtils.TEXTURE_BUFFER, 2,
                                    GLUtils.IDENTITY_MATRIX, decodeVideoWrapper.mMatrix, false);
                            // The decoder's transform matrix is reset to identity after use, so it
                            // is not applied again unless the decoder sets it once more.
                            System.arraycopy(GLUtils.IDENTITY_MATRIX, 0, decodeVideoWrapper.mMatrix, 0,
                                    decodeVideoWrapper.mMatrix.length);
                            decodeVideoWrapper.mVideoFrameBuffer.unbind();
                            // When no new frame arrives, the slot keeps whatever texture id it
                            // held from the previous frame.
                            mInputTextureArr[i].textureID = decodeVideoWrapper.mVideoFrameBuffer.getTextureId();
                        }
                    }
                }
                ++i;
            }

            // 效果处理
            mOutputTextureArr[0].format = GLES20.GL_RGBA;
            mOutputTextureArr[0].width = mTargetOutputWidth;
            mOutputTextureArr[0].height = mTargetOutputHeight;
            mOutputTextureArr[0].target = GLES20.GL_TEXTURE_2D;
            // The effect writes straight into the base filter's texture, which drawToFrameBuffer
            // then uses.
            mOutputTextureArr[0].textureID = mTexture.getTextureId();
            ElbeDex.applyFrame(mOFContext, mFilterId, mInputTextureArr, mOutputTextureArr);

            // The sample now reports the effect's output size, so downstream and the encoder see
            // the first rectangle's size.
            yyMediaSample.mWidth = mTargetOutputWidth;
            yyMediaSample.mHeight = mTargetOutputHeight;
            yyMediaSample.mEncodeWidth = mTargetOutputWidth;
            yyMediaSample.mEncodeHeight = mTargetOutputHeight;

            super.drawToFrameBuffer(yyMediaSample);
        }
        // Every sample goes downstream and the method always returns true, whether or not the
        // effect ran.
        deliverToDownStream(yyMediaSample);
        return true;

    }

    @Override
    public void updateParams() {
        // Each parameter is cast to MergedVideoFilterParameter and handled by bits. 0x10 sets the
        // message callback, 0x40 opens videos, 1 loads the path, 8 carries face data and messages,
        // and 2 sets the UI config. The 0x40 step runs before the path step, so new decoders are
        // counted in the input slots.
        for (Map.Entry<Integer, BaseFilterParameter> entry : mFilterInfo.parameters.entrySet()) {
            MergedVideoFilterParameter parameter = (MergedVideoFilterParameter) entry.getValue();

            mOPType = parameter.mOPType;

            // 消息
            if ((mOPType & 0x10) > 0) {
                mFilterMessageCallbackRef = parameter.mFilterMessageCallbackRef;
            }

            if ((mOPType & 0x40) > 0) {
                initVideoPlayers(parameter.mVideoInfoList);
            }

            // 路径的更新
            if ((mOPType & 1) > 0) {
                updateParamPath(parameter);
            }

            // 人脸数据的更新
            if ((mOPType & 8) > 0) {
                if (parameter.mDataDetectionPointInfo != null) {
                    // Face data is first reset to an empty array, then replaced only when the
                    // detection has frame data and at least one face.
                    mFrameData.faceFrameDataArr = new ElbeDex.OF_FaceFrameData[0];
                    if (parameter.mDataDetectionPointInfo != null) {
                        if (parameter.mDataDetectionPointInfo.frameData != null
                                && parameter.mDataDetectionPointInfo.faceCount > 0) {
                            mFrameData.faceFrameDataArr = parameter.mDataDetectionPointInfo.frameData.faceFrameDataArr;
                        }
                    }
                }

                if (parameter.mFilterMessages.size() > 0) {
                    cacheFilterMessageInfo(parameter.mFilterMessages);
                }
            }

            // filter config
            if ((parameter.mOPType & 2) > 0) {
                // Tests the same operation type that was just stored in mOPType.
                setFilterUIConf(parameter.mUIConf);
            }

            Logger.info(TAG, "updateParams mOPType:" + mOPType);
        }
    }

    /**
     * Pixel rectangle read from the x, y, width and height values in uiinfo.conf, measured in the
     * incoming frame's pixels.
     */
    public static class VideoRect {
        public int left;
        public int top;
        public int width;
        public int height;

        public VideoRect(int left2, int top2, int width2, int height2) {
            left = left2;
            top = top2;
            width = width2;
            height = height2;
        }

    }
}
