/*
 * Blends a second, separately decoded video into the rendered stream during the transition window
 * that follows the end of each source clip. For each sample, processMediaSample picks the current
 * source with selectSourceAtTime and turns the sample time into a 0..1 progress with
 * computeTransitionPercent. It then advances the transition decoder to the matching time, either
 * inline or through a one-shot seek thread guarded by syncLock. convertOesTex draws the decoded
 * external-texture frame into a 2D framebuffer, and that texture is blended with the sample's
 * texture by a GLFunction shader or an ElbeDex effect, chosen by transition name. init creates the
 * renderer, maps and lock that later calls use; updateParameter supplies transitions, clip rects
 * and shader/effect JSON; setTimeRanges builds the extractor compositor and decoder.
 */
package com.zalsaza.gpuimagefilter.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elbedex.ElbeDex;
import com.zalsaza.api.config.EngineConfig;
import com.zalsaza.common.CommonManager;
import com.zalsaza.gpuimagefilter.param.GLTransitionsFilterParameter;
import com.zalsaza.gpuimagefilter.param.SourceCompositorFilterParameter;
import com.zalsaza.gpuimagefilter.param.TransitionInfo;
import com.zalsaza.gpuimagefilter.utils.GLFunction;
import com.zalsaza.gpuimagefilter.utils.MessageUtils;
import com.zalsaza.gpuimagefilter.utils.TransitionVideoDecoder;
import com.zalsaza.svplayer.MediaExtractor;
import com.zalsaza.svplayer.MediaExtractorCompositor;
import com.zalsaza.svplayer.TimeRange;
import com.zalsaza.toolbox.gles.utils.FrameBuffer;
import com.zalsaza.toolbox.gles.utils.GLTrace;
import com.zalsaza.toolbox.gles.utils.GLUtils;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.toolbox.video.VideoModeUtils;
import com.zalsaza.ymrmodel.YYMediaSample;

import app.render.MvpTextureRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The seek thread does all of its decoder work while holding syncLock, and processMediaSample
 * takes the same lock for its forward decoding, so both threads share pendingFrameIndex,
 * frameCounter and transitionVideoDecoder.
 */
public class GLTransitionsFilter extends BaseGLFilter {
    /**
     * Entry i describes the transition into source i + 1; duration is in milliseconds, and code
     * multiplies it by 1000 wherever a microsecond value is needed.
     */
    public List<TransitionInfo> transitionInfos = null;
    /**
     * Filled by prepareExtractors: each window starts at a source's end DTS and lasts that
     * transition's duration, in microseconds.
     */
    public LinkedHashMap<String, TimeRange> timeRanges = null;//p1,p2,p3,p4,p5,p6
    /**
     * Created lazily in prepareExtractors and reused afterwards; it holds at most one extractor
     * per video path.
     */
    public MediaExtractorCompositor compositor = null;
    /**
     * Non-null while a seek thread is pending or running; startSeekThread starts nothing new until
     * the runnable clears it.
     */
    public Runnable decodeRunnable = null;
    /**
     * Shader transitions keyed by the name each GLFunction parses from the gl_functions JSON.
     */
    public LinkedHashMap<String, GLFunction> glFunctions = null;
    /**
     * Effect ids keyed by transition name; a name found here but not in glFunctions is drawn
     * through drawOFTransitions.
     */
    public LinkedHashMap<String, Integer> ofEffectIds = null;
    /**
     * Frame index left by the seek thread; processMediaSample consumes it under syncLock and sets
     * it back to -1 so no frame is used twice.
     */
    public int pendingFrameIndex = -1;
    /**
     * Last valid transition texture, reused when the current sample produces no new decoded frame.
     */
    public int lastTextureId = -1;
    /**
     * Reset on every source change or seek; while it is at most 1 the seek thread does a keyframe
     * seek, after that it decodes forward.
     */
    public int frameCounter = 0;


    /**
     * -1 means not yet captured; cacheDefaultSize records the decoder's first reported size and
     * keeps it.
     */
    public int defaultWidth = -1;
    public int defaultHeight = -1;
    /**
     * Normalized rects, one per source; convertOesTex maps top/bottom to the first clip axis
     * (mirrored as 1 - value) and left/right to the second.
     */
    public ArrayList<RectF> clipRects;
    /**
     * Holds the decoder's matrix array captured on the first cacheDefaultSize call.
     */
    public float[] transformMatrix = null;

    public MvpTextureRenderer oesRenderer = null;
    /**
     * Allocated once on first use and refilled for every effect frame.
     */
    public ElbeDex.OF_FrameData frameData = null;
    public TransitionVideoDecoder transitionVideoDecoder;

    /**
     * True when the current sample carries a non-zero encode width and height; while true
     * startSeekThread returns without starting a thread.
     */
    public boolean hasEncodeSize = false;
    /**
     * Set while a sample falls inside a window, so the first sample past the window triggers
     * switchToNextSource exactly once.
     */
    public boolean transitionActive = false;
    /**
     * The EngineConfig.multiSourceEnabled value read just before prepareExtractors forces it true;
     * destroy writes it back.
     */
    public boolean savedConfigFlag;

    /**
     * Created in init; every synchronized block in this class locks it.
     */
    public Object syncLock;

    /**
     * 检查转场合法性
     */
    public boolean checkTransitions(List<TransitionInfo> transitions) {
        // Returns true at the first entry whose name is non-empty and whose duration is positive;
        // a null list, an empty list or a list of only invalid entries yields false.
        if (transitions == null || transitions.isEmpty()) {
            Logger.e("GLTransitionsFilter", "GLTransitionsFilter checkTransitions transitionInfos null");
            return false;
        }

        for (TransitionInfo transition : transitions) {
            String name = transition.name;
            if (name == null) {
                continue;
            }
            if (name.isEmpty() || transition.duration <= 0) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * relativeTimeStamp is in milliseconds and curVideoPath is the previous source's file name.
     * Example: previous end DTS 5_000_000 µs gives 5000 ms; a sample at 5300 ms with a 600 ms
     * transition gives 300 / 600 = 0.5. Returns -1 outside the window.
     */
    public final float computeTransitionPercent(long relativeTimeStamp, String curVideoPath) {
        if (curVideoPath == null) {
            return -1;
        }
        if (mSourceTimeRanges == null || mSourceTimeRanges.get(curVideoPath) == null) {
            return -1;
        }

        // The first source has no transition before it, so index 0 always returns -1.
        if (mCurVideoIndex < 1) {
            return -1;
        }

        // mEndDts is in microseconds; dividing by 1000 puts both operands in milliseconds.
        long timeStamp = relativeTimeStamp - mSourceTimeRanges.get(curVideoPath).mEndDts / 1000;
        // transitionInfos must have an entry for mCurVideoIndex - 1; otherwise there is no
        // transition to measure.
        if (mCurVideoIndex - 1 >= transitionInfos.size()) {
            return -1;
        }
        TransitionInfo transitionInfo = transitionInfos.get(mCurVideoIndex - 1);

        if (transitionInfo == null) {
            Logger.e("SwitchSource", "GLTransitionsFilter computeTransitionPercent error transitionInfo  " + transitionInfo);
            return -1;
        }

        float duration = transitionInfo.duration;

        float percent;
        // The window is inclusive at both ends, so timeStamp 0 yields 0 and timeStamp equal to
        // duration yields 1.
        if (timeStamp >= 0 && duration > 0 && timeStamp <= duration) {
            transitionActive = true;
            percent = (float) timeStamp / (float) duration;
            double roundResult = (double) percent;
            // Past 0.9 the progress is pushed ahead by 0.02 and rounded to two places, capped at
            // 1. Example: 550 / 600 = 0.9167, plus 0.02 is 0.9367, rounded to 0.94; at 600 / 600
            // the sum 1.02 is capped to 1.
            boolean condition = roundResult > 0.9 && percent <= 1;
            if (condition) {
                roundResult = roundResult + 0.02;
                roundResult = Math.min(1, Math.round(roundResult * 100.0) / 100.0F);
                percent = (float) roundResult;
            }

        } else {
            percent = -1;
            // Only the first sample after the window ends takes this branch, because
            // transitionActive is cleared here.
            if (timeStamp > duration && transitionActive && transitionVideoDecoder != null) {
                transitionActive = false;
                switchToNextSource();
            }

        }

        return percent;


    }

    /**
     * oesTextureId is what the decoder call returned; -1 makes this return -1 so the caller falls
     * back to lastTextureId. Otherwise the frame is drawn into the decoder's videoTexture and that
     * texture's id is returned.
     */
    public final int convertOesTex(int oesTextureId, int encodeWidth, int encodeHeight, long timestampUs, float percent) {
        if (oesTextureId == -1) {
            Logger.e("GLTransitionsFilter", "GLTransitionsFilter convertOesTex error oesTextureId " + oesTextureId);
            return -1;
        }
        if (transitionVideoDecoder == null) {
            Logger.e("GLTransitionsFilter", "GLTransitionsFilter convertOesTex error mTransitionVideoDecoder == null");
            return -1;
        }
        cacheDefaultSize();
        GLTrace.checkGlError("convertOesTex start");

        // The clip rect belongs to the source the transition leaves, i.e. mCurVideoIndex - 1.
        int index = mCurVideoIndex - 1;
        // A rect is used only when its right and top are positive; otherwise the full frame is
        // drawn at the decoder's own size.
        if (index >= 0 && clipRects.get(index) != null && clipRects.get(index).right > 0 && clipRects.get(index).top > 0) {
            float clipXEnd = clipRects.get(index).bottom;
            float clipXStart = clipRects.get(index).top;
            float clipYStart = clipRects.get(index).left;
            float clipYEnd = clipRects.get(index).right;
            clipXStart = 1 - clipXStart;
            clipXEnd = 1 - clipXEnd;
            // Pixel size of the clipped region, compared against the encode aspect ratio just
            // below.
            int width = (int) (transitionVideoDecoder.width * (clipYEnd - clipYStart));
            int height = (int) (transitionVideoDecoder.height * (clipXEnd - clipXStart));
            float encodeRatio = (float) encodeHeight / (float) encodeWidth;
            float currentRatio = (float) height / (float) width;
            // When the aspect ratios differ by more than 0.01, the next source's rect is used
            // instead, but only when index + 2 is below the last index of clipRects.
            if (Math.abs(encodeRatio - currentRatio) > 0.01 && (index+1 + 1 < clipRects.size() - 1) ) {
                clipXEnd = clipRects.get(index+1).bottom;
                clipXStart = clipRects.get(index+1).top;
                clipYStart = clipRects.get(index+1).left;
                clipYEnd = clipRects.get(index+1).right;
                clipXStart = 1 - clipXStart;
                clipXEnd = 1 - clipXEnd;
            }

            oesRenderer.setClipRange(clipXStart, clipXEnd, clipYStart, clipYEnd);
            // videoTexture and mFrameBuffers[0] are reallocated together, so drawGLTransitions
            // always renders into a buffer the same size as the transition texture.
            if (transitionVideoDecoder.videoTexture.getWidth() != encodeWidth ||
                    transitionVideoDecoder.videoTexture.getHeight() != encodeHeight) {
                transitionVideoDecoder.videoTexture = new FrameBuffer(encodeWidth, encodeHeight);
                mFrameBuffers[0] = new FrameBuffer(encodeWidth, encodeHeight);
            }

        } else {
            int videoWidth = transitionVideoDecoder.width;
            int videoHeight = transitionVideoDecoder.height;
            // Without clipping, both buffers track the decoder's frame size.
            if (transitionVideoDecoder.videoTexture.getWidth() != videoWidth ||
                    transitionVideoDecoder.videoTexture.getHeight() != videoHeight) {
                //fbo buffer
                transitionVideoDecoder.videoTexture = new FrameBuffer(videoWidth, videoHeight);
                mFrameBuffers[0] = new FrameBuffer(videoWidth, videoHeight);
            }
            // Full range on both axes, i.e. no cropping.
            oesRenderer.setClipRange(0.0f, 1.0f, 0.0f, 1.0f);
        }


        transitionVideoDecoder.videoTexture.bind();
        // Scale-to-fill stretches the decoded frame over the whole framebuffer with no
        // letterboxing.
        oesRenderer.setVideoMode(VideoModeUtils.VideoMode.ScacleToFill);

        //draw the decoded OES frame into the video texture
        oesRenderer.drawTexture(oesTextureId, transitionVideoDecoder.transformMatrix, transitionVideoDecoder.width, transitionVideoDecoder.height, transitionVideoDecoder.videoTexture.getWidth(), transitionVideoDecoder.videoTexture.getHeight());
        //reset default transformMatrix

        System.arraycopy(GLUtils.IDENTITY_MATRIX, 0, transitionVideoDecoder.transformMatrix, 0, transitionVideoDecoder.transformMatrix.length);
        // Unbinding restores the previous framebuffer before the returned texture is sampled.
        transitionVideoDecoder.videoTexture.unbind();

        GLTrace.checkGlError("convertOesTex end");
        return transitionVideoDecoder.videoTexture.getTextureId();
    }

    /**
     * GLFunction draw
     */
    public final void drawGLTransitions(String transitionName, YYMediaSample inputSample, int otherTextureId, float percent) {
        // The GLFunction is looked up before the checks; a missing name or shader ends the call
        // with nothing drawn.
        GLFunction glFunction = glFunctions.get(transitionName);
        if (transitionName == null || transitionName.isEmpty() || inputSample == null || glFunction == null) {
            Logger.e("SwitchSource", "GLTransitionsFilter drawGLTransitions input error ");
            return;
        }
        // Output goes to mFrameBuffers[0], which convertOesTex keeps the same size as the
        // transition texture.
        mFrameBuffers[0].bind();

        GLTrace.checkGlError("drawTransitions start percent " + percent + " sample.mTextureId " + inputSample.mTextureId + " tex " + otherTextureId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0].getFrameBufferId());
        // An encode size of 0 means none was set, so the sample's own size is used.
        int encodeWidth = inputSample.mEncodeWidth == 0 ? inputSample.mWidth : inputSample.mEncodeWidth;
        int encodeHeight = inputSample.mEncodeHeight == 0 ? inputSample.mHeight : inputSample.mEncodeHeight;
        // otherTextureId is the decoded transition frame and the sample's texture is the other
        // input; percent drives the blend.
        glFunction.draw(otherTextureId, inputSample.mTextureId, percent, encodeWidth, encodeHeight);
        // The sample now points at the blended output, so downstream filters read the transition
        // result and not the original frame.
        inputSample.mTextureId = mFrameBuffers[0].getTextureId();
        inputSample.mFrameBufferId = mFrameBuffers[0].getFrameBufferId();
        GLTrace.checkGlError("drawTransitions end");

        mFrameBuffers[0].unbind();
    }

    /**
     * frameIndex is the millisecond offset into the transition's effect animation; the effect
     * reads otherTextureId and writes into mTexture, which drawToFrameBuffer then renders for the
     * sample.
     */
    public void drawOFTransitions(String transitionName, YYMediaSample inputSample, int otherTextureId, int frameIndex) {
        if (transitionName == null || transitionName.isEmpty() || inputSample == null
                || !ofEffectIds.containsKey(transitionName)) {
            Logger.e("SwitchSource", "GLTransitionsFilter drawOFTransitions input error ");
            return;
        }

        // The effect API takes an array of input textures; only the transition frame is supplied
        // here.
        int[] oftextures = new int[1];
        oftextures[0] = otherTextureId;

        int effectId = ofEffectIds.get(transitionName);
        // Seeking the animation to the offset keeps the effect in step with the sample time, not
        // with how many frames were drawn.
        ElbeDex.seekEffectAnimation(mOFContext, effectId, frameIndex);
        if (frameData == null) {
            frameData = new ElbeDex.OF_FrameData();
        }
        // Audio, face and segmentation data of the sample are attached so the effect can respond
        // to them.
        frameData.audioFrameData = inputSample.mAudioFrameData;
        frameData.faceFrameDataArr = inputSample.mFaceFrameDataArr;
        frameData.segmentFrameData = inputSample.mSegmentFrameData;
        ElbeDex.prepareFrameData(mOFContext, mOutputWidth, mOutputHeight, frameData);

        int encodeWidth = inputSample.mEncodeWidth == 0 ? inputSample.mWidth : inputSample.mEncodeWidth;
        int encodeHeight = inputSample.mEncodeHeight == 0 ? inputSample.mHeight : inputSample.mEncodeHeight;

        ElbeDex.applyFrame(mOFContext, effectId, MessageUtils.createInputTextures(oftextures, inputSample), MessageUtils.createOutputTextures(encodeWidth, encodeHeight, mTexture.getTextureId()));
        super.drawToFrameBuffer(inputSample);
    }

    /**
     * 取路径中最后一个"/"及其之后的部分
     */
    public String getFileName(String path) {
        // Returns the part from the last '/' on, keeping the slash: "/a/b.mp4" becomes "/b.mp4".
        // These names are the keys of mSourceTimeRanges. A path with no '/' makes lastIndexOf
        // return -1 and substring throw.
        int index = path.lastIndexOf("/");
        String filename = path.substring(index);
        return filename;
    }

    /**
     * 累加前 switchIndex 个转场的时长 (duration * 1000)
     */
    public long getAccumulatedDuration(int switchIndex) {
        // Result is in microseconds and gives how far into the transition video timeline earlier
        // transitions reach. Example: durations 500 and 800 ms with switchIndex 2 give 1_300_000.
        long duration = 0;
        for (int i = 0; i < switchIndex; i++) {
            duration += transitionInfos.get(i).duration * 1000;
        }
        return duration;
    }

    /**
     * Durations in microseconds for fillBundle; null, not an empty list, when no transitions are
     * set.
     */
    public ArrayList<Integer> getTransitionDurations() {
        if (transitionInfos == null || transitionInfos.isEmpty()) {
            Logger.e("GLTransitionsFilter", "GLTransitionsFilter getTransitionDurations mTransitionInfos null");
            return null;
        }
        ArrayList<Integer> durations = new ArrayList<Integer>();
        for (TransitionInfo info : transitionInfos) {
            // The int cast holds durations up to about 2147 seconds in microseconds.
            durations.add((int) (info.duration * 1000));
        }
        return durations;
    }

    /**
     * 初始化转场视频源的解封装和解码
     */
    public final boolean initDecodeVideoWrapper(String videoPath, LinkedHashMap<String, TimeRange> timeRanges) {
        // A next source must exist: mCurVideoIndex has to be at least 0 and below the last path
        // index.
        if (mVideoPaths == null || mCurVideoIndex >= mVideoPaths.size() - 1 || mCurVideoIndex < 0 || mSourceTimeRanges == null || videoPath == null) {
            Logger.e("GLTransitionsFilter", "GLTransitionsFilter initDecodeVideoWrapper error:" + videoPath + " mCurVideoIndex " + mCurVideoIndex + " mVideoPaths " + mVideoPaths + " mTimeRanges " + mSourceTimeRanges);
            return false;
        }

        // If the decoder already has this name, nothing is rebuilt and the call returns false.
        if (transitionVideoDecoder != null && videoPath.equals(transitionVideoDecoder.getName())) {
            return false;
        }

        String curVideoPath = getFileName(mVideoPaths.get(mCurVideoIndex));

        if (mSourceTimeRanges.get(curVideoPath) == null) {
            return false;
        }

        // The old decoder is destroyed under syncLock so a seek thread cannot be decoding from it
        // at the same moment.
        if (transitionVideoDecoder != null) {
            synchronized (syncLock) {
                transitionVideoDecoder.destroy();
            }
        }
        transitionVideoDecoder = new TransitionVideoDecoder();

        // Extractors must be registered before selectVideoTrack, which reads the track from the
        // compositor.
        prepareExtractors(timeRanges);

        boolean extractorInit = false;
        if (compositor != null) {
            extractorInit = transitionVideoDecoder.selectVideoTrack(compositor);
        }

        // The decoder and its texture are set up even if track selection failed; the inited flag
        // records whether both steps succeeded.
        boolean videoDecoderInit = transitionVideoDecoder.init();
        transitionVideoDecoder.setCodecCacheDisabled(true);
        transitionVideoDecoder.initVideoTexture();

        if (!extractorInit || !videoDecoderInit) {
            Logger.e("GLTransitionsFilter", "GLTransitionsFilter initDecodeVideoWrapper error:" + videoPath + " extractorInit " + extractorInit + " videoDecoderInit " + videoDecoderInit);
            transitionVideoDecoder.inited.set(false);
            return false;
        } else {
            transitionVideoDecoder.inited.set(true);
            // Captures the first decoder size and matrix only after a successful setup.
            cacheDefaultSize();
            return true;
        }

    }

    /**
     * Walks timeRanges in insertion order, giving each entry a window from its end DTS lasting
     * transitionInfos[i].duration. Because i stops advancing once it equals size - 1, every later
     * entry is skipped as well. Example: 3 transitions and 4 ranges give windows for entries 0 and
     * 1 only.
     */
    public final void prepareExtractors(LinkedHashMap<String, TimeRange> timeRanges) {
        if (timeRanges == null || timeRanges.isEmpty()) {
            return;
        }

        if (transitionInfos == null || transitionInfos.isEmpty()) {
            return;
        }

        // The compositor is built once and receives the clip rects at creation; updateParameter
        // forwards later changes.
        if (compositor == null) {
            compositor = new MediaExtractorCompositor(0);
            compositor.updateClipRects(clipRects);
        }

        // multiSourceEnabled is a static flag; its value is saved first so destroy can restore it.
        if (timeRanges.size() >= 1) {
            CommonManager.getInstance().getEngineConfig();
            savedConfigFlag = EngineConfig.multiSourceEnabled;
            CommonManager.getInstance().getEngineConfig();
            EngineConfig.multiSourceEnabled = true;
        }

        try {

            this.timeRanges = new LinkedHashMap<>();

            int i = 0;

            for (Map.Entry<String, TimeRange> entry : timeRanges.entrySet()) {

                if (i == transitionInfos.size() - 1) {
                    continue;
                }

                TimeRange range = new TimeRange();
                range.mStartDts = entry.getValue().mEndDts;
                range.mEndDts = entry.getValue().mEndDts + transitionInfos.get(i).duration * 1000;
                this.timeRanges.put(entry.getKey(), range);

                // Source i is paired with the entry at the same position in timeRanges, so paths
                // and ranges must share one order.
                addExtractor(mVideoPaths.get(i), compositor);
                compositor.setTimeRange(mVideoPaths.get(i), range);

                i++;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Activates the extractor for mCurrentPath after all sources have been added.
        compositor.makeCurrent(mCurrentPath);
    }

    /**
     * Only the first values are kept: a size already set is left unchanged even if the decoder
     * later reports another.
     */
    public final void cacheDefaultSize() {

        if (defaultWidth == -1) {
            defaultWidth = transitionVideoDecoder.width;
        }

        if (defaultHeight == -1) {
            defaultHeight = transitionVideoDecoder.height;
        }

        if (transformMatrix == null) {
            transformMatrix = transitionVideoDecoder.transformMatrix;
        }
    }

    /**
     * Returns the new extractor, or null when the compositor is null or already holds this path,
     * so a duplicate path never opens a second extractor.
     */
    public final MediaExtractor addExtractor(String newFilePath, MediaExtractorCompositor compositor) throws IOException {
        MediaExtractor newExtractor = null;
        if (compositor != null && (!compositor.contain(newFilePath))) {
            newExtractor = new MediaExtractor(3);
            newExtractor.setDataSource(newFilePath);
            compositor.addCompositorExtractor(newFilePath, newExtractor);
        }
        return newExtractor;
    }

    /**
     * Chooses between the shader path and the effect path for transition switchIndex; a name with
     * no GLFunction goes to drawOFTransitions.
     */
    public boolean hasGlFunction(int switchIndex) {
        if (transitionInfos == null || transitionInfos.get(switchIndex) == null) {
            return false;
        }
        String name = transitionInfos.get(switchIndex).name;
        return glFunctions.get(name) != null;
    }

    /**
     * Resetting frameCounter makes the next seek thread begin with a keyframe seek.
     */
    public final void switchToNextSource() {
        if (transitionVideoDecoder == null) {
            return;
        }

        if (mCurVideoIndex <= timeRanges.size() - 1) {
            getFileName(mVideoPaths.get(mCurVideoIndex));

            frameCounter = 0;
        }
    }

    /**
     * Only a backward move starts a seek to the target source's end plus the transitions before
     * it; a forward move just resets frameCounter and leaves decoding to processMediaSample.
     */
    public final void seekToSource(int curVideoIndex, int targetSwitchIndex) {

        frameCounter = 0;


        if (targetSwitchIndex < curVideoIndex) {
            String filename = getFileName((mVideoPaths.get(targetSwitchIndex)));
            long duration = getAccumulatedDuration(targetSwitchIndex);
            long seekTimeStamp = mSourceTimeRanges.get(filename).mEndDts + duration;
            // Clears the end-of-stream state so the decoder can produce output again after
            // reaching the end.
            transitionVideoDecoder.setEndOfOutputStream(false);
            startSeekThread(seekTimeStamp);
        }


    }

    /**
     * The model folder is the path up to the last '/': "/m/t/model.json" gives "/m/t". A new name
     * creates an effect and returns its id; a known name is updated from the file and -1 is
     * returned.
     */
    public final int createOrUpdateEffect(String name, String ofModelPath) {
        if (ofModelPath == null || ofEffectIds == null) {
            return -1;
        }
        int lastSlashIndex = ofModelPath.lastIndexOf("/");
        if (lastSlashIndex < 0) {
            Logger.e("GLTransitionsFilter", "DecodedVideoFilter_backup param is invalid:" + ofModelPath + ",just return!!!");
            return -1;
        }

        int effectId = -1;
        String modelFolderPath = ofModelPath.substring(0, lastSlashIndex);
        if (!ofEffectIds.containsKey(name)) {
            effectId = ElbeDex.createEffectFromFile(mOFContext, ofModelPath, modelFolderPath);
            // Ids of 0 or below count as a failed create and are not stored.
            if (effectId <= 0) {
                Logger.e("GLTransitionsFilter", "createEffectFromFile failed.just return");
                return -1;
            }
            ofEffectIds.put(name, effectId);
        } else {
            ElbeDex.updateEffectFromFile(mOFContext, ofEffectIds.get(name), ofModelPath, modelFolderPath);
        }

        return effectId;
    }

    /**
     * The first entry whose end, in milliseconds, is past the sample time is the current source.
     * Example: ends at 4000 and 9000 ms with time 5000 give index 1. Returns null past the last
     * end and leaves the index unchanged.
     */
    public final String selectSourceAtTime(long relativeTimeStamp) {
        String filename = null;
        if (mSourceTimeRanges == null || mSourceTimeRanges.isEmpty()) {
            return filename;
        }

        // A zero timestamp keeps a non-first current source as it is, with no seek.
        if (mCurVideoIndex != 0 && relativeTimeStamp == 0) {
            return filename;
        }
        int switchIndex = 0;

        for (Map.Entry<String, TimeRange> entry : mSourceTimeRanges.entrySet()) {
            if (relativeTimeStamp < entry.getValue().mEndDts / 1000) {
                // seekToSource gets the old index before it is replaced, so it can tell a backward
                // move from a forward one.
                if (switchIndex != mCurVideoIndex) {
                    seekToSource(mCurVideoIndex, switchIndex);
                }
                mCurVideoIndex = switchIndex;
                filename = entry.getKey();
                return filename;
            }
            switchIndex++;
        }

        return null;

    }

    /**
     * Starts a one-shot thread that moves the decoder to seekTimeStamp (µs); it does nothing while
     * a previous thread is pending or encode size is set.
     */
    public final void startSeekThread(long seekTimeStamp) {

        if (hasEncodeSize || decodeRunnable != null) {
            return;
        }
        decodeRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (syncLock) {
                    // A decoder that was destroyed or finished ends the thread and clears
                    // decodeRunnable.
                    if (transitionVideoDecoder == null || transitionVideoDecoder.isFinished()) {
                        decodeRunnable = null;
                        return;
                    }

                    if (frameCounter <= 1) {
                        pendingFrameIndex = transitionVideoDecoder.seekTo(seekTimeStamp, 0);
                        long findKeyFrameTime = seekTimeStamp;
                        // After a seek, while the compositor's sample time is more than 100 ms
                        // past the target, the seek steps back 500 ms and retries. Example: target
                        // 10_000_000 landing at 10_300_000 retries at 9_500_000.
                        while (compositor.getSampleTime() - seekTimeStamp > 100000) {
                            findKeyFrameTime = findKeyFrameTime - 500000;
                            pendingFrameIndex = transitionVideoDecoder.seekTo(findKeyFrameTime, 0);
                        }

                        frameCounter++;
                    } else {
                        long decodeTimeStamp = transitionVideoDecoder.bufferInfo.presentationTimeUs;
                        // Decodes forward until the decoder's presentation time is within 20 ms of
                        // the target, stopping early at end of stream.
                        while (seekTimeStamp - decodeTimeStamp > 20000) {
                            if (transitionVideoDecoder.isFinished()) {
                                decodeRunnable = null;
                                return;
                            }
                            pendingFrameIndex = transitionVideoDecoder.decodeFrame();
                            decodeTimeStamp = transitionVideoDecoder.bufferInfo.presentationTimeUs;
                        }
                    }
                    // Clearing the field allows the next startSeekThread call to start a new
                    // thread.
                    decodeRunnable = null;
                }
            }
        };
        new Thread(decodeRunnable).start();

    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void destroy() {
        // super.destroy releases the base filter's resources before this class's decoder, shaders
        // and effects.
        GLTrace.checkGlError("destroy start");
        super.destroy();
        GLTrace.checkGlError("destroy end");

        // Locking waits out a running seek thread; one that runs later finds the decoder null and
        // exits.
        synchronized (syncLock) {
            if (transitionVideoDecoder != null) {
                transitionVideoDecoder.destroy();
                transitionVideoDecoder = null;
            }
        }

        if (transitionInfos != null) {
            transitionInfos.clear();
        }
        transitionInfos = null;

        if (oesRenderer != null) {
            oesRenderer.release();
            oesRenderer = null;
        }

        if (glFunctions != null) {
            // Each shader is destroyed before the map is cleared.
            for (GLFunction function : glFunctions.values()) {
                function.destroy();
            }
            glFunctions.clear();
        }
        glFunctions = null;

        if (ofEffectIds != null) {
            // Effects are destroyed through mOFContext, so this runs while that context is still
            // usable.
            for (int effectId : ofEffectIds.values()) {
                ElbeDex.destroyEffect(mOFContext, effectId);
            }
        }
        if (ofEffectIds != null) {
            ofEffectIds.clear();
        }
        ofEffectIds = null;

        GLTrace.checkGlError("destroy end");

        Logger.info("GLTransitionsFilter", "GLTransitionsFilter destroy");


        // Dropping the runnable reference does not stop a thread that has already started.
        if (decodeRunnable != null) {
            decodeRunnable = null;
        }

        CommonManager.getInstance().getEngineConfig();
        // Puts back the value saved in prepareExtractors.
        EngineConfig.multiSourceEnabled = savedConfigFlag;

        if (timeRanges != null) {
            timeRanges.clear();
            timeRanges = null;
        }

        if (compositor != null) {
            compositor = null;
        }
    }

    @Override
    public void init(Context appcontext, int width, int height, boolean useExternalTexture, int positionTextureCoordinateFlipFlag) {
        GLTrace.checkGlError("GLTransitionsFilter init start");
        // Base setup runs first; the renderer created next samples external OES textures, the type
        // a video decoder produces.
        super.init(appcontext, width, height, useExternalTexture, positionTextureCoordinateFlipFlag);

        oesRenderer = new MvpTextureRenderer();
        oesRenderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLTrace.checkGlError("GLTransitionsFilter init end");

        // These maps and the lock are only created here, so updateParameter skips shader parsing
        // and later lock use needs init to have run.
        glFunctions = new LinkedHashMap<>();
        ofEffectIds = new LinkedHashMap<>();
        syncLock = new Object();
    }

    @Override
    public boolean processMediaSample(final YYMediaSample sample, Object sampleSink) {

        // Without transitions the sample passes straight to the base filter.
        if (transitionInfos == null || transitionInfos.isEmpty()) {
            return super.processMediaSample(sample, sampleSink);
        }

        prepareFrame();
        // hasEncodeSize is refreshed per sample and controls whether startSeekThread may run for
        // this frame.
        hasEncodeSize = (sample.mEncodeWidth != 0 && sample.mEncodeHeight != 0);

        // May change mCurVideoIndex and start a backward seek.
        selectSourceAtTime(sample.mTimestampMs);
        // timeStamp is now in microseconds, the unit of DTS values and decoder presentation times.
        long timeStamp = sample.mTimestampMs * 1000;
        // A current transition with no name or zero duration sends the sample to the base filter
        // unchanged.
        if (mCurVideoIndex >= 0 && mCurVideoIndex <= transitionInfos.size() - 1 && transitionInfos.get(mCurVideoIndex) != null)
            if (transitionInfos.get(mCurVideoIndex).name == null || transitionInfos.get(mCurVideoIndex).name.isEmpty()
                    || transitionInfos.get(mCurVideoIndex).duration == 0) {
                return super.processMediaSample(sample, sampleSink);
            }

        // The window is measured from the end of the previous source, so its file name is used;
        // for the first source it stays null and percent is -1.
        String curVideoPath = null;
        int number = mCurVideoIndex;
        number = number - 1;
        if (mCurVideoIndex >= 1) {
            curVideoPath = getFileName(mVideoPaths.get(number));
        }

        float percent = computeTransitionPercent(sample.mTimestampMs, curVideoPath);
        // Outside a window the decoder is kept close to where the next transition starts: this
        // source's end plus earlier durations. Example: end 8_000_000 with two 500 ms transitions
        // before gives 9_000_000; a decoder at 8_950_000 is 50_000 behind, over 20_000, so a seek
        // starts.
        if (percent < 0 || percent > 1) {
            if (transitionVideoDecoder != null) {
                if (transitionVideoDecoder.bufferInfo != null && mSourceTimeRanges != null) {
                    if (mCurVideoIndex >= 0 && compositor != null && timeStamp != 0 && mCurVideoIndex <= timeRanges.size() - 1
                            && mVideoPaths != null) {
                        String name = getFileName(mVideoPaths.get(mCurVideoIndex));
                        long decodeTimeStamp = transitionVideoDecoder.bufferInfo.presentationTimeUs;
                        long seekTimeStamp;
                        long duration = getAccumulatedDuration(mCurVideoIndex);
                        seekTimeStamp = mSourceTimeRanges.get(name).mEndDts + duration;
                        long diffDuration = seekTimeStamp - decodeTimeStamp;
                        if (diffDuration > 20000 || Math.abs(diffDuration) > 200000) {
                            startSeekThread(seekTimeStamp);
                            transitionVideoDecoder.updateTexImage2();
                        }
                    }
                }
            }

        } else {
            long decodeTimeStamp;
            long extractorTimeStamp;
            if (transitionVideoDecoder != null) {
                int AVDecoderFrameIndex = -1;
                // Offset of the sample from the previous source's start DTS, in microseconds; only
                // the effect path uses it.
                extractorTimeStamp = timeStamp - mSourceTimeRanges.get(curVideoPath).mStartDts;
                synchronized (syncLock) {
                    if (transitionVideoDecoder.bufferInfo != null) {
                        long previousDecodeTime = transitionVideoDecoder.bufferInfo.presentationTimeUs;
                        long seekTimeStamp;
                        // Maps the sample time onto the transition video timeline. Example: sample
                        // 5_300_000 µs, number 1, first transition 500 ms gives a target of
                        // 5_800_000.
                        long duration = getAccumulatedDuration(number);
                        timeStamp += duration;
                        seekTimeStamp = timeStamp;
                        long diffDuration = seekTimeStamp - previousDecodeTime;
                        // With no frame left by the seek thread, or a gap of at least 200 ms
                        // either way, frames are decoded inline until the target is reached, but
                        // only when the target is ahead; -1 from the decoder ends the loop.
                        if (pendingFrameIndex == -1 || Math.abs(diffDuration) >= 200000) {
                            if (seekTimeStamp > previousDecodeTime) {
                                decodeTimeStamp = previousDecodeTime;
                                while (seekTimeStamp > decodeTimeStamp) {
                                    AVDecoderFrameIndex = transitionVideoDecoder.decodeAndUpdateTexture();
                                    if (AVDecoderFrameIndex == -1) {
                                        break;
                                    }
                                    transitionVideoDecoder.updateTexImage2();
                                    decodeTimeStamp = transitionVideoDecoder.bufferInfo.presentationTimeUs;
                                }
                            }

                        } else {
                            // Otherwise the seek thread's frame is used, or one frame is decoded
                            // if none is pending.
                            AVDecoderFrameIndex = pendingFrameIndex;
                            if (AVDecoderFrameIndex == -1) {
                                AVDecoderFrameIndex = transitionVideoDecoder.decodeAndUpdateTexture();
                            }
                            if (AVDecoderFrameIndex != -1) {
                                transitionVideoDecoder.updateTexImage2();
                            }
                        }
                    }

                    pendingFrameIndex = -1;
                }

                // The renderer flips only when the sample is marked upside down.
                if (sample.mShouldUpsideDown) {
                    oesRenderer.setFlipY(true);
                }
                int encodeWidth = sample.mEncodeWidth == 0 ? sample.mWidth : sample.mEncodeWidth;
                int encodeHeight = sample.mEncodeHeight == 0 ? sample.mHeight : sample.mEncodeHeight;
                int textureId = convertOesTex(AVDecoderFrameIndex, encodeWidth, encodeHeight, sample.mTimestampMs, percent);

                // Falling back to lastTextureId keeps the transition drawn on samples where no new
                // frame was decoded.
                int previousIndex = textureId != -1 ? textureId : lastTextureId;
                int index = mCurVideoIndex - 1;
                TransitionInfo transitionInfo = transitionInfos.get(index);
                if (previousIndex != -1 && transitionInfo != null) {
                    if (hasGlFunction(index))
                        drawGLTransitions(transitionInfo.name, sample, previousIndex, percent);
                    else {
                        // The (int) cast applies to the microsecond difference before dividing by
                        // 1000, so that difference must fit in an int; the result is the
                        // millisecond frame offset for the effect.
                        int stamp = (int) (extractorTimeStamp - timeRanges.get(curVideoPath).mStartDts) / 1000;
                        drawOFTransitions(transitionInfo.name, sample, previousIndex, stamp);
                    }
                    lastTextureId = previousIndex;
                } else {
                    Logger.e("SwitchSource", "GLTransitionsFilter drawTransitions invalid texture ! timeStamp " + String.valueOf(timeStamp));
                    // With no texture at all the sample is not delivered downstream and false is
                    // returned.
                    return false;
                }


            }
        }



        // Every path that reaches here hands the sample, blended or not, to the next filter and
        // returns true.
        deliverToDownStream(sample);

        return true;
    }

    @Override
    public void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        // The list may be null when no transitions are set; it is stored under that key as it is.
        ArrayList<Integer> durations = getTransitionDurations();
        bundle.putIntegerArrayList("TRANSITION_DURATIONS", durations);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base class handles the message, and this override always reports false.
        super.handleMessage(msg);
        return false;
    }

    @Override
    public void setTimeRanges(LinkedHashMap<String, TimeRange> timeRanges) {
        super.setTimeRanges(timeRanges);
        // On the first call the first source becomes current before the decoder is prepared.
        if (mCurVideoIndex == -1) {
            mCurVideoIndex = 0;
            mCurrentPath = mVideoPaths.get(0);
        }
        // 初始化第二路视频源
        initDecodeVideoWrapper(mVideoPaths.get(mCurVideoIndex), timeRanges);
    }

    @Override
    public synchronized void updateParameter(SourceCompositorFilterParameter params) {
        // params must be a GLTransitionsFilterParameter, or the cast throws.
        super.updateParameter(params);
        GLTransitionsFilterParameter param = (GLTransitionsFilterParameter) params;
        if (param == null) {
            return;
        }

        // of_functions is an array of JSON strings, each itself an object with name and path that
        // is created or updated as an effect.
        if (param.mOFEffectsJson != null && !param.mOFEffectsJson.isEmpty()) {
            JsonParser parser = new JsonParser();
            JsonObject rontObj = parser.parse(param.mOFEffectsJson).getAsJsonObject();
            JsonArray glFuncArray = rontObj.getAsJsonArray("of_functions");
            for (int i = 0; i < glFuncArray.size(); i++) {
                String effectJson = glFuncArray.get(i).getAsString();
                JsonParser effectParser = new JsonParser();
                String str = effectJson;
                JsonObject effectObject = effectParser.parse(str).getAsJsonObject();
                String name = effectObject.get("name").getAsString();
                String path = effectObject.get("path").getAsString();
                createOrUpdateEffect(name, path);
            }
        }

        // The list is replaced only when it contains at least one valid transition; otherwise the
        // previous list is kept.
        if (param.mTransitionInfos != null && checkTransitions(param.mTransitionInfos)) {
            transitionInfos = param.mTransitionInfos;
        }

        // New clip rects go to an existing compositor along with the clip size; a compositor made
        // later takes them at creation.
        if (param.mClipRects != null) {
            clipRects = param.mClipRects;
            if (compositor != null) {
                compositor.updateClipRects(clipRects);
                compositor.updateClipSize(param.mClipSize);
            }
        }

        // Each non-null gl_functions entry is parsed into a GLFunction and stored under its own
        // name, so a repeated name replaces the earlier shader. mTransitionFucsJson must not be
        // null.
        if (glFunctions != null && !param.mTransitionFucsJson.isEmpty()) {
            JsonParser parser = new JsonParser();
            JsonObject rontObj = parser.parse(param.mTransitionFucsJson).getAsJsonObject();
            JsonArray glFuncArray = rontObj.getAsJsonArray("gl_functions");
            for (int i = 0; i < glFuncArray.size(); i++) {
                GLFunction glFunction = new GLFunction();
                if (!glFuncArray.get(i).isJsonNull()) {
                    String fuc = glFuncArray.get(i).getAsString();
                    glFunction.parse(fuc);
                    glFunctions.put(glFunction.getName(), glFunction);
                }
            }
        } else {
            Logger.e("GLTransitionsFilter", "GLTransitionsFilter parseParam mTransitionInfos null");
        }
    }
}
