/*
 * Runs an ElbeDex effect over each media sample. The effect gets the sample texture plus one
 * texture for each decoded side video, and its output goes downstream. updateParams routes work by
 * mOPType bits: 0x1 loads or reloads the effect file, 0x40 rebuilds the video decoders, and 8 sets
 * face data, filter messages, last-frame mode and output size. init must run before
 * initVideoPlayers or processMediaSample, because it creates the wrapper list, the shared renderer
 * and the frame data. For each sample, every decoder is moved to the sample time folded into its
 * own loop, and its frame is drawn into that wrapper's frame buffer before applyFrame combines all
 * inputs into this filter's texture.
 */
package com.zalsaza.gpuimagefilter.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.elbedex.ElbeDex;
import com.elbedex.ElbeDex.OF_FaceFrameData;
import com.elbedex.ElbeDex.OF_FrameData;
import com.elbedex.ElbeDex.OF_Texture;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.DecodedVideoFilterParameter;
import com.zalsaza.gpuimagefilter.utils.DecodeVideoWrapper;
import com.zalsaza.toolbox.gles.utils.GLTrace;
import com.zalsaza.toolbox.gles.utils.GLUtils;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.ymrmodel.YYMediaSample;

import app.render.TextureRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DecodedVideosFilter extends BaseFilter {

    private static final String TAG = "DecodedVideosFilter";

    /**
     * Inputs for ElbeDex.applyFrame. Slot 0 is always the incoming sample, and slot i+1 is the
     * frame buffer of the i-th wrapper, so the array must hold at least the wrapper count plus
     * one.
     */
    public OF_Texture[] videoTextures = null;

    public OF_Texture[] outputTextures = null;

    public TextureRenderer textureRenderer = null;

    public boolean filterEnabled = false;

    /**
     * Holds only wrappers whose extractor and decoder both opened, in the order of the requested
     * video list. The list is created by init.
     */
    public List<DecodeVideoWrapper> decodeVideoWrappers;

    public OF_FrameData frameData = null;

    /**
     * Set from "key_last_frame_mode". When it is 1, a video outside its active time window keeps
     * showing its last drawn frame; otherwise its slot gets texture id -1.
     */
    public int lastFrameMode = 0;

    public DecodedVideosFilter() {

    }

    /**
     * Releases the base filter first, then every wrapper, the shared renderer and the effect.
     * mFilterId is reset to -1 after destroyEffect, so a repeated call skips the effect.
     */
    @Override
    @TargetApi(16)
    public void destroy() {
        GLTrace.checkGlError("destroy start");
        super.destroy();
        GLTrace.checkGlError("destroy end");
        for (DecodeVideoWrapper decodeVideoWrapper : decodeVideoWrappers) {
            decodeVideoWrapper.destroy();
        }

        if (textureRenderer != null) {
            textureRenderer.release();
        }
        if (mFilterId != -1) {
            ElbeDex.destroyEffect(mOFContext, mFilterId);
            mFilterId = -1;
        }
        GLTrace.checkGlError("destroy end");
        Logger.info(TAG, "destroy");
    }

    /**
     * Starts with an empty wrapper list, a single renderer that reads external OES textures (the
     * decoders' output), and one-slot texture arrays. Samples can therefore be processed before
     * any side video is configured.
     */
    @Override
    public void init(Context context, int outputWidth, int outputHeight, boolean useForPlayer, int frameFormat) {
        GLTrace.checkGlError("init start");
        super.init(context, outputWidth, outputHeight, useForPlayer, frameFormat);
        GLTrace.checkGlError("init end");

        Logger.info(TAG, "init outputWidth=" + outputWidth + " outputHeight=" + outputHeight);
        decodeVideoWrappers = new ArrayList<>();
        textureRenderer = new TextureRenderer(); //only one
        textureRenderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        frameData = new ElbeDex.OF_FrameData();
        videoTextures = new OF_Texture[]{new OF_Texture()};
        outputTextures = new OF_Texture[]{new OF_Texture()};
    }

    /**
     * Grows the input array to one slot per requested video plus the sample slot, and destroys the
     * previous wrappers. It then opens the videos in order. It returns false for a null list, or
     * stops at the first video that fails, which leaves the earlier videos active and the later
     * ones unopened.
     */
    public final boolean initVideoPlayers(List<DecodedVideoFilterParameter.VideoInfo> videoInfos) {
        if (videoInfos == null) {
            return false;
        }
        //make textures;
        videoTextures = new OF_Texture[videoInfos.size() + 1];
        for (int i = 0; i < videoInfos.size() + 1; i++) {
            videoTextures[i] = new OF_Texture();
        }
        outputTextures = new OF_Texture[1];
        outputTextures[0] = new OF_Texture();
        // Earlier wrappers are destroyed and dropped from the list, so only the new set is
        // walked by processMediaSample and destroy().
        if (decodeVideoWrappers != null) {
            for (DecodeVideoWrapper decodeVideoWrapper : decodeVideoWrappers) {
                decodeVideoWrapper.destroy();
            }
            decodeVideoWrappers.clear();
        }
        for (DecodedVideoFilterParameter.VideoInfo videoInfo : videoInfos) {
            if (!initVideoPlayer(videoInfo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extractor, decoder and texture setup all run whatever each returns. The wrapper is marked
     * inited and appended only when both the extractor and the decoder succeed; otherwise it is
     * dropped and false is returned.
     */
    public final boolean initVideoPlayer(DecodedVideoFilterParameter.VideoInfo videoInfo) {
        Logger.info(TAG, "initVideoPlayer videoPath:" + videoInfo.videoPath);
        DecodeVideoWrapper decodeVideoWrapper = new DecodeVideoWrapper(mUseForPlayer);
        decodeVideoWrapper.mStartTime2Background = videoInfo.startTime;
        decodeVideoWrapper.mLoop = videoInfo.loop;

        boolean extractInit = decodeVideoWrapper.initVideoExtractor(videoInfo.videoPath);
        boolean decodeInit = decodeVideoWrapper.initVideoDecoder();
        decodeVideoWrapper.initVideoTexture();

        if (extractInit && decodeInit) {
            Logger.info(TAG, "initVideoPlayer success:" + videoInfo.videoPath);
            decodeVideoWrapper.mInited.set(true);
            decodeVideoWrappers.add(decodeVideoWrapper);
            return true;
        } else {
            Logger.e(TAG, "initVideoPlayer error:" + videoInfo.videoPath);
            decodeVideoWrapper.mInited.set(false);
            return false;
        }
    }

    @Override
    public boolean processMediaSample(YYMediaSample sample, Object o) {

        // With no effect loaded, all rendering is skipped and the sample goes downstream
        // unchanged.
        if (filterEnabled) {
            processSendMessage(sample.mTimestampMs);
            if (sample.mAudioFrameData != null) {
                frameData.audioFrameData = sample.mAudioFrameData;
                frameData.audioFrameData.microphoneVolume = sample.mRecordAudioVolume;
            }
            // Frame data is prepared only after face data or audio has been attached; audio comes
            // from any sample that carries it, together with the recorded volume.
            if (frameData.faceFrameDataArr != null || frameData.audioFrameData != null) {
                ElbeDex.prepareFrameData(mOFContext, mOutputWidth, mOutputHeight, frameData);
            }

            videoTextures[0].format = GLES20.GL_RGBA;
            videoTextures[0].width = sample.mWidth;
            videoTextures[0].height = sample.mHeight;
            videoTextures[0].target = GLES20.GL_TEXTURE_2D;
            videoTextures[0].textureID = sample.mTextureId;

            int videoIndex = 1;
            // With no side videos, the effect animation still follows the sample clock.
            if (decodeVideoWrappers.isEmpty()){
                ElbeDex.seekEffectAnimation(mOFContext, mFilterId, (int) sample.mTimestampMs);
            }
            for (DecodeVideoWrapper decodeVideoWrapper : decodeVideoWrappers) {
                // A sync-decoded sample switches the wrapper out of player mode for this frame
                // only, and the mode is restored after the frame is handled.
                if (sample.mSyncDecoded) {
                    decodeVideoWrapper.setUseForPlayer(false);
                }
                videoTextures[videoIndex].format = GLES20.GL_RGBA;
                videoTextures[videoIndex].width = decodeVideoWrapper.mVideoWidth;
                videoTextures[videoIndex].height = decodeVideoWrapper.mVideoHeight;
                videoTextures[videoIndex].target = GLES20.GL_TEXTURE_2D;

                // A rotation of 90 or 270 swaps the width and height, so the effect sees the
                // displayed orientation.
                if (decodeVideoWrapper.mRotation == 90 || decodeVideoWrapper.mRotation == 270) {
                    videoTextures[videoIndex].width = decodeVideoWrapper.mVideoHeight;
                    videoTextures[videoIndex].height = decodeVideoWrapper.mVideoWidth;
                }

                // A video is decoded when it loops, or when the sample time lies in [start, end)
                // of its window; otherwise the else branch picks the last frame or -1.
                if (decodeVideoWrapper.mLoop || (sample.mTimestampMs >= decodeVideoWrapper.mStartTime2Background && sample.mTimestampMs < decodeVideoWrapper.mEndTime2Background)) {
                    //calc timestamp;
                    long duration = decodeVideoWrapper.mVideoDuration/1000;
                    // Folds the sample time into one pass of the video. With start 1000 ms,
                    // duration 3000 ms and sample 7500 ms, loopCount is 2, startTime 7000 and
                    // mCurrTs 500. A duration under 1 ms is treated as a single pass.
                    long loopCount = duration > 0 ? (sample.mTimestampMs - decodeVideoWrapper.mStartTime2Background)/duration : 0;
                    long startTime = decodeVideoWrapper.mStartTime2Background ;
                    startTime += loopCount * duration;
                    long mCurrTs = sample.mTimestampMs - startTime;
                    int lastFrameIndex = -1;
                    // presentationTimeUs is in microseconds; dividing by 1000 gives milliseconds
                    // to match the sample time.
                    long lastVideoTs = decodeVideoWrapper.mBufferInfo.presentationTimeUs / 1000;
                    //first frame seek;
                    if (lastVideoTs == 0 && sample.mTimestampMs == 0){
                        lastFrameIndex = decodeVideoWrapper.seekToVideoFrame(0);
                    }
                    //calc wether seek or not;
                    if (Math.abs(mCurrTs - lastVideoTs) > 1000) {
                        lastFrameIndex = decodeVideoWrapper.seekToVideoFrame(mCurrTs);;
                        lastVideoTs = decodeVideoWrapper.mBufferInfo.presentationTimeUs / 1000;
                    }
                    // Decodes forward until the frame time reaches the target. A result of -1
                    // means no frame, so the loop stops and nothing is drawn this pass.
                    while (mCurrTs > lastVideoTs) {
                        lastFrameIndex = decodeVideoWrapper.decodeVideoFrame();
                        if (lastFrameIndex == -1){
                            break;
                        }
                        lastVideoTs = decodeVideoWrapper.mBufferInfo.presentationTimeUs / 1000;
                    }
                    //seek animation to the sample timestamp;
                    ElbeDex.seekEffectAnimation(mOFContext, mFilterId, (int) sample.mTimestampMs);
                    // The decoder's texture is drawn into the wrapper's own 2D frame buffer using
                    // the wrapper's matrix, which is then reset to identity. Without a new frame,
                    // the slot keeps whichever texture id it held before.
                    if (lastFrameIndex != -1) {
                        decodeVideoWrapper.mVideoFrameBuffer.bind();
                        textureRenderer.drawFrame(lastFrameIndex, GLUtils.VERTEX_BUFFER, 2, GLUtils.TEXTURE_BUFFER, 2, GLUtils.IDENTITY_MATRIX, decodeVideoWrapper.mMatrix, false);
                        System.arraycopy(GLUtils.IDENTITY_MATRIX, 0, decodeVideoWrapper.mMatrix, 0, decodeVideoWrapper.mMatrix.length);
                        decodeVideoWrapper.mVideoFrameBuffer.unbind();

                        videoTextures[videoIndex].textureID = decodeVideoWrapper.mVideoFrameBuffer.getTextureId();
                    }
                } else {
                    if (lastFrameMode == 1){
                        videoTextures[videoIndex].textureID = decodeVideoWrapper.mVideoFrameBuffer.getTextureId();
                    }else {
                        videoTextures[videoIndex].textureID = -1;
                    }
                }
                // Advancing once per wrapper keeps the slots aligned with the list order.
                ++videoIndex;

                if (sample.mSyncDecoded) {
                    decodeVideoWrapper.setUseForPlayer(mUseForPlayer);
                }
            }
            // The effect renders into this filter's own texture at output size. The sample is then
            // relabelled with that size before drawToFrameBuffer.
            outputTextures[0].format = GLES20.GL_RGBA;
            outputTextures[0].width = mOutputWidth;
            outputTextures[0].height = mOutputHeight;
            outputTextures[0].target = GLES20.GL_TEXTURE_2D;
            outputTextures[0].textureID = mTexture.getTextureId();

            ElbeDex.applyFrame(mOFContext, mFilterId, videoTextures, outputTextures);
            //update YYMediaSample
            sample.mWidth = mOutputWidth;
            sample.mHeight = mOutputHeight;
            super.drawToFrameBuffer(sample);
        }
        deliverToDownStream(sample);
        return true;
    }

    /**
     * resPath is the effect file's directory (the text before the last '/'). A path without '/' is
     * rejected and leaves all state unchanged. While the id is <= 0 the effect is created; after
     * that it is reloaded under the same id. A failed create or a null path disables the filter.
     */
    public final void updateEffectPath(DecodedVideoFilterParameter filterParameter) {
        if (filterParameter.mEffectPath != null) {
            Logger.info(TAG, "updateParamPath mEffectPath:" + filterParameter.mEffectPath);
            int index = filterParameter.mEffectPath.lastIndexOf("/");
            if (index < 0) {
                Logger.e(TAG, "DecodedVideoFilter_backup param is invalid:" + filterParameter.mEffectPath + ",just return!!!");
                return;
            }
            String resPath = filterParameter.mEffectPath.substring(0, index);
            if (mFilterId <= 0) {
                mFilterId = ElbeDex.createEffectFromFile(mOFContext, filterParameter.mEffectPath, resPath);
                if (mFilterId <= 0) {
                    Logger.e(TAG, "createEffectFromFile failed.just return");
                    filterEnabled = false;
                    return;
                }
            } else { //update the filter;
                ElbeDex.updateEffectFromFile(mOFContext, mFilterId, filterParameter.mEffectPath, resPath);
            }
            registerOFCallbackMsg();
            filterEnabled = true;
        } else {
            filterEnabled = false;
        }
    }

    @Override
    public void updateParams() {
        // Entries are applied in map iteration order, and mOPType is overwritten per entry. Each
        // value is cast to DecodedVideoFilterParameter, so any other parameter type throws.
        Iterator<Map.Entry<Integer, BaseFilterParameter>> iter = mFilterInfo.parameters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, BaseFilterParameter> entry = iter.next();
            DecodedVideoFilterParameter filterParameter = (DecodedVideoFilterParameter) entry.getValue();
            mOPType = filterParameter.mOPType;
            // Bit 0x10 replaces the message callback.
            if ((mOPType & 0x10) > 0) {
                mFilterMessageCallbackRef = filterParameter.mFilterMessageCallbackRef;
            }
            if ((mOPType & 1) > 0) {
                updateEffectPath(filterParameter);
            }
            if ((mOPType & 0x40) > 0) {
                initVideoPlayers(filterParameter.mVideoInfoList);
            }
            if ((mOPType & 8) > 0) {
                if (filterParameter.mDataDetectionPointInfo != null) {
                    // Non-null detection info first clears the faces to an empty array. Real faces
                    // are used only when frame data exists and faceCount > 0.
                    frameData.faceFrameDataArr = new OF_FaceFrameData[0];
                    if (filterParameter.mDataDetectionPointInfo != null &&
                            filterParameter.mDataDetectionPointInfo.frameData != null && filterParameter.mDataDetectionPointInfo.faceCount > 0) {
                        frameData.faceFrameDataArr = filterParameter.mDataDetectionPointInfo.frameData.faceFrameDataArr;
                    }
                }
                if (filterParameter.mFilterMessages.size() > 0) {
                    cacheFilterMessageInfo(filterParameter.mFilterMessages);
                }

                Object mode = filterParameter.mPrivateConf.get("key_last_frame_mode");
                if (mode != null){
                    // The cast unboxes an Integer, so the stored value must be an Integer.
                    lastFrameMode = (int) mode;
                }
                Object outputWidth = filterParameter.mPrivateConf.get("key_output_width");
                Object outputHeight = filterParameter.mPrivateConf.get("key_output_height");
                // The output is resized only when both the width and height keys are present.
                if (outputWidth != null && outputHeight != null){
                    changeSize((int)outputWidth, (int)outputHeight);
                }
            }

            if ((filterParameter.mOPType & 0x02) > 0) {
                setFilterUIConf(filterParameter.mUIConf);
            }
            Logger.info(TAG, "updateParams mOPType:" + mOPType);
        }
    }
}
