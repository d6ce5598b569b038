/*
 * Plays a mask video in step with the camera stream and feeds both into an effect loaded from a
 * file. An effect-path parameter triggers the setup: parseUiInfoConf builds the rect layout, the
 * effect is created or updated, one framebuffer is made per rect, and the decoder is opened. On
 * each frame, processMediaSample advances the decoder to the wall-clock time since startTimeMs and
 * crops each non-camera rect of the decoded frame into its framebuffer. It places the camera
 * texture at cameraIndex and runs applyFrame into the filter's own texture before delivering
 * downstream. Playback begins only after seekVideo, which effect messages handled in
 * doOFCallbackMsg can call.
 */
package com.zalsaza.gpuimagefilter.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import app.render.TextureRenderer;

import com.elbedex.ElbeDex;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.MaskVideoFilterParameter;
import com.zalsaza.gpuimagefilter.utils.DecodeVideoWrapper;
import com.zalsaza.gpuimagefilter.utils.EffectConstants;
import com.zalsaza.toolbox.gles.utils.FrameBuffer;
import com.zalsaza.toolbox.gles.utils.GLTrace;
import com.zalsaza.toolbox.gles.utils.GLUtils;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Filter that composites frames from a decoded mask video into the rectangles listed in the
 * effect's uiinfo.conf and passes them, with the camera frame, to an ElbeDex effect.
 */
public class MaskVideoFilter extends BaseFilter {
    private static final String TAG="MaskVideoFilter";
    public interface OnVideoPreparedListener {
        void onPrepared();
    }

    /**
     * Pixel rectangle inside the decoded mask video; the camera slot instead holds the full output
     * size.
     */
    public static class VideoRect {
        public int x;
        public int y;
        public int width;
        public int height;

        public VideoRect(int x, int y, int width, int height){
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
    /**
     * Plays a separate media file named by effect message id 1; it is started by preparedListener
     * once asynchronous preparation finishes.
     */
    public MediaPlayer mediaPlayer = null;
    public String effectPath;
    public String mergedVideoPath;
    public boolean effectLoaded = false;

    public ElbeDex.OF_FrameData frameData = null;

    /**
     * Size from the last init call; updateTargetOutputSize compares against it to skip redundant
     * re-initialisation.
     */
    public int frameWidth = 0;
    public int frameHeight = 0;

    public VideoRect[] rects = null;
    public int cameraIndex;        // 配置文件中cameraIndex减1，表示camera在rects中的下标，小于0表示没有camera。

    /**
     * One entry per rect, reused every frame, and non-null only after a successful config parse.
     * outputTextures always holds a single entry pointing at this filter's texture.
     */
    public ElbeDex.OF_Texture[] inputTextures = null;
    public ElbeDex.OF_Texture[] outputTextures = null;

    public FrameBuffer[] frameBuffers = null;
    public FloatBuffer[] texCoordBuffers = null;
    /**
     * Scratch array that updateTexCoords overwrites for each rect before a new buffer is built
     * from it.
     */
    public float texCoords[] = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    public TextureRenderer renderer = null;

    public DecodeVideoWrapper decoder = null;
    /**
     * Kept across frames, so when the decoder is not advanced the previously decoded frame is
     * reused.
     */
    public int lastTextureId = -1;
    public boolean playing = false;
    /**
     * Wall-clock millisecond at which video position 0 falls, so the current position is now minus
     * startTimeMs.
     */
    public long startTimeMs = 0;

    public OnVideoPreparedListener callback = null;

    public MaskVideoFilter(){
        super();
    }

    @Override
    public void restoreAction(){

        super.restoreAction();
        // Reopens the decoder only when an effect exists and clearAction has released the decoder.
        if (decoder == null && mFilterId != -1) {
            openMaskVideo(effectPath);
        }
    }

    @Override
    public void clearAction(){

        // Releases only playback resources; the effect and framebuffers survive so restoreAction
        // can resume.
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;

        if(decoder != null){
            decoder.destroy();
            decoder = null;
        }
    }

    @Override
    public void init(Context context, int width, int height, boolean updateFilterInfo, int ofContext){
        GLTrace.checkGlError("init start");
        super.init(context,width,height,updateFilterInfo,ofContext);
        frameWidth  = width;
        frameHeight = height;
        GLTrace.checkGlError("init end");
        Logger.info(TAG, "init outputWidth="+width + " outputHeight=" + height);

        frameData = new ElbeDex.OF_FrameData();

        renderer = new TextureRenderer();
        // Decoded video frames are external OES textures, so the crop renderer must sample that
        // target.
        renderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    public void destroyConfigFrameBuffer(){
        if (frameBuffers != null){
            for(int i=0; i<frameBuffers.length; i++){
                frameBuffers[i].release();
            }
            frameBuffers = null;
            GLTrace.checkGlError("destroyConfigFrameBuffer end");
        }
    }

    /**
     * All framebuffers take the size of rects[0], whatever the sizes of the other rects. They are
     * rebuilt only when that size or the number of rects changes.
     */
    public void initVideoConfigFrameBuffer(){
        if(rects == null || rects.length == 0 || rects[0] == null){
            return;
        }
        int width  = rects[0].width;
        int height = rects[0].height;
        if (frameBuffers != null && frameBuffers[0] != null) {
            if (frameBuffers[0].getWidth()  == width && frameBuffers[0].getHeight() == height && frameBuffers.length == rects.length){
                // 说明已经初始化过了。
                return;
            }
            else{
                //说明分辨率变了，需要摧毁之前的，再重新初始化新的。
                destroyConfigFrameBuffer();
            }
        }
        // The camera slot also gets a framebuffer even though processMediaSample never draws into
        // it.
        frameBuffers = new FrameBuffer[rects.length];
        for (int i=0; i< rects.length; i++){
            frameBuffers[i] = new FrameBuffer(width,height);
        }
        GLTrace.checkGlError("initVideoConfigFrameBuffer end");
    }

    @Override
    @TargetApi(16)
    public void destroy() {
        GLTrace.checkGlError("destroy start");
        super.destroy();
        GLTrace.checkGlError("destroy end");
        destroyConfigFrameBuffer();

        if(renderer != null){
            renderer.release();
            renderer = null;
        }

        // Resetting the id to -1 also stops restoreAction from reopening the decoder.
        if (mFilterId != -1) {
            ElbeDex.destroyEffect(mOFContext, mFilterId);
            mFilterId = -1;
        }
        GLTrace.checkGlError("destroy end");
        Logger.info(TAG,"destroy");
    }

    @Override
    public boolean processMediaSample(YYMediaSample mediaSample, Object glContext) {
        // A null outputTextures means no config was parsed, so the frame passes through unchanged.
        if (outputTextures == null) {
            deliverToDownStream(mediaSample);
            return true;
        }
        frameData.audioFrameData      = mediaSample.mAudioFrameData;
        if (frameData.audioFrameData != null) {
            frameData.audioFrameData.microphoneVolume = mediaSample.mRecordAudioVolume;
        }

        if (frameData.faceFrameDataArr != null) {
            ElbeDex.prepareFrameData(mOFContext, mOutputWidth, mOutputHeight, frameData);
        }

        // 1,decode video from video file
        boolean seekAndReplay = false;
        if (playing && decoder != null){
            // Example: startTimeMs 1000 and now 3500 give a position of 2500 ms. The duration is
            // scaled by 1000 in the same way as the buffer presentation time.
            long curTimeMs = System.currentTimeMillis()-startTimeMs;
            if(curTimeMs > (decoder.mVideoDuration /1000)){
                seekAndReplay = true;
            }
            else{
                long bufferTimeMs = decoder.mBufferInfo.presentationTimeUs/1000;
                // Decodes until a frame's presentation time passes the position. With a position
                // of 2500 and a current frame at 2480, one more frame is decoded, say at 2513, and
                // the loop stops. A return of -1 ends the loop early.
                while(curTimeMs >= bufferTimeMs){
                    lastTextureId = decoder.decodeVideoFrame();
                    if (lastTextureId == -1) { break; }
                    bufferTimeMs = decoder.mBufferInfo.presentationTimeUs/1000;
                }
                // A gap of more than a second, as after a pause, is closed by one seek rather than
                // decoding frame by frame.
                if (Math.abs(curTimeMs - bufferTimeMs) > 1000){
                    lastTextureId = decoder.seekToVideoFrame(curTimeMs);
                }
            }
            // On a failed decode the sample keeps whatever extra texture it arrived with.
            if (lastTextureId != -1){
                mediaSample.mExtraTextureId = lastTextureId;
                mediaSample.mExtraTextureWidth = decoder.mVideoWidth;
                mediaSample.mExtraTextureHeight = decoder.mVideoHeight;
            }
        }
        else {
            // When not playing, the cleared extra texture makes step 2 fall back to the
            // camera-only path.
            mediaSample.mExtraTextureId = -1;
            mediaSample.mExtraTextureWidth = 0;
            mediaSample.mExtraTextureHeight = 0;
        }

        // 2,render video to the corresponding part of inputTextures.
        // video frame's width and height size are different from inputTextures
        int inputTexture = mediaSample.mExtraTextureId;
        int inputTextureWidth = mediaSample.mExtraTextureWidth;
        int inputTextureHeight = mediaSample.mExtraTextureHeight;
        ElbeDex.OF_Texture[] textures;
        // Compositing needs a loaded effect, a parsed layout and a valid decoded frame; otherwise
        // only the camera frame goes to the effect.
        if (effectLoaded && rects != null && frameBuffers !=null && inputTexture != -1 && inputTextureWidth > 0 && inputTextureHeight > 0) {
            for (int i = 0; i < rects.length; i++) {
                // The camera slot is passed through at output size instead of being cropped from
                // the video.
                if (cameraIndex == i) {
                    inputTextures[i].format = GLES20.GL_RGBA;
                    inputTextures[i].textureID = mediaSample.mTextureId;
                    inputTextures[i].width = mOutputWidth;
                    inputTextures[i].height = mOutputHeight;
                    inputTextures[i].target = GLES20.GL_TEXTURE_2D;
                } else {
                    inputTextures[i].format = GLES20.GL_RGBA;
                    inputTextures[i].width = rects[i].width;
                    inputTextures[i].height = rects[i].height;
                    inputTextures[i].target = GLES20.GL_TEXTURE_2D;

                    frameBuffers[i].bind();
                    // Maps this rect's pixels into normalized coordinates of the decoded frame, so
                    // only that region fills the framebuffer.
                    updateTexCoords(i, rects[i], inputTextureWidth, inputTextureHeight);
                    renderer.drawFrame(
                            inputTexture,
                            GLUtils.VERTEX_BUFFER,
                            2,
                            texCoordBuffers[i],
                            2,
                            GLUtils.IDENTITY_MATRIX,
                            GLUtils.IDENTITY_MATRIX,
                            false);
                    frameBuffers[i].unbind();
                    // The framebuffer's texture becomes effect input i, in the same order as
                    // rects.
                    inputTextures[i].textureID = frameBuffers[i].getTextureId();
                }
            }
            textures = inputTextures;
        } else {
            // Fallback input: a single texture built fresh each frame holding the camera image at
            // output size.
            textures = new ElbeDex.OF_Texture[1];
            textures[0] = new ElbeDex.OF_Texture();
            textures[0].format = GLES20.GL_RGBA;
            textures[0].textureID = mediaSample.mTextureId;
            textures[0].width = mOutputWidth;
            textures[0].height = mOutputHeight;
            textures[0].target = GLES20.GL_TEXTURE_2D;
        }

        // 3,apply prepared frame to render
        outputTextures[0].format = GLES20.GL_RGBA;
        // The output takes the size of the first input. That is rects[0] in the composite case, or
        // the output size when the camera is slot 0 or on the fallback path.
        outputTextures[0].width = textures[0].width;
        outputTextures[0].height = textures[0].height;
        outputTextures[0].target = GLES20.GL_TEXTURE_2D;
        // The effect renders into this filter's own texture, which drawToFrameBuffer then draws
        // for delivery.
        outputTextures[0].textureID = mTexture.getTextureId();
        ElbeDex.applyFrame(mOFContext, mFilterId, textures, outputTextures);

        // 4, delivery to downstream
        super.drawToFrameBuffer(mediaSample);

        // The extra texture is cleared so downstream filters do not receive the mask frame.
        mediaSample.mExtraTextureId = -1;
        mediaSample.mWidth = mOutputWidth;
        mediaSample.mHeight = mOutputHeight;
        deliverToDownStream(mediaSample);

        // Restart runs after delivery so the current frame still goes out. Because restart clears
        // playing, playback past the end halts until seekVideo is called again.
        if (seekAndReplay) {
            restart();
        }

        return true;
    }

    @Override
    public void updateParams(){
        // Each parameter entry overwrites mOPType, and its bits select actions: 0x10 sets the
        // message callback, 1 sets the effect path, 0x100 sets the prepared listener, and 0x40
        // seeks the effect animation.
        Iterator iter = mFilterInfo.parameters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            MaskVideoFilterParameter param = (MaskVideoFilterParameter)entry.getValue();
            mOPType = param.mOPType;

            if ((mOPType & 0x10) > 0) {
                mFilterMessageCallbackRef = param.mFilterMessageCallbackRef;
            }
            if ((mOPType & 1) > 0){
                updateEffectPath(param);
            }
            if ((mOPType & 0x100) != 0) {
                setCallback(param.mCallBack);
            }
            if ((mOPType & 0x40) != 0) {
                ElbeDex.seekEffectAnimation(mOFContext, mFilterId, param.mSeekTimeOffset);
            }
        }
    }

    public final void updateTargetOutputSize(int outputWidth, int outputHeight) {
        // Example: a current size of 720x1280 and a request of 720x1280 returns at once, while
        // 1080x1920 re-runs init at the new size.
        if (outputWidth == frameWidth && outputHeight == frameHeight) {
            return;
        }

        setFrameBufferReuse(false);
        super.clear();
        init(mContext, outputWidth, outputHeight, false, mOFContext);
        setFrameBufferReuse(true);
    }

    public void updateEffectPath(MaskVideoFilterParameter param) {
        if(param.mEffectPath != null){
            effectPath = param.mEffectPath;
            Logger.info(TAG,"updateParamPath mEffectPath:" + param.mEffectPath);

            // The effect root is the directory part of the path, so "dir/effect" yields "dir",
            // where uiinfo.conf and the video are looked up.
            int idx = param.mEffectPath.lastIndexOf("/");
            if (idx < 0) {
                Logger.error(TAG,"MergedVideoFilter_backup param is invalid:" + param.mEffectPath + ",just return!!!");
                return;
            }
            String effectRootDir = param.mEffectPath.substring(0, idx);
            parseUiInfoConf(effectRootDir);
            // outputTextures is set only by a parse that produced rects, so null here means the
            // layout is unusable.
            if (outputTextures == null) {
                Logger.error(TAG,"parseUiInfoConf failed.just return");
                effectLoaded = false;
                return;
            }

            // An id of zero or less means no effect exists yet, so one is created; otherwise the
            // existing effect is reloaded in place.
            if (mFilterId <= 0) {
                mFilterId = ElbeDex.createEffectFromFile(mOFContext, param.mEffectPath, effectRootDir);
                if (mFilterId <= 0) {
                    Logger.error(TAG,"createEffectFromFile failed.just return");
                    effectLoaded = false;
                    return;
                }
            } else {
                ElbeDex.updateEffectFromFile(mOFContext, mFilterId, param.mEffectPath, effectRootDir);
            }
            // Framebuffers depend on rects, so they can only be sized after parsing.
            initVideoConfigFrameBuffer();
            effectLoaded = true;
            registerOFCallbackMsg();

            // Opens the decoder but leaves playing false; frames flow only after seekVideo.
            openMaskVideo(effectPath);

        }
        else{
            effectLoaded = false;

        }
    }

    /**
     * Reads videoConfig from uiinfo.conf and fills rects, cameraIndex, mergedVideoPath and the
     * ElbeDex texture arrays. It also resizes the output to rects[0].
     */
    public final void parseUiInfoConf(String effectRootDir){
        String uiInfoConfPath = effectRootDir + "/" + "uiinfo.conf";
        try {
            FileInputStream ins = new FileInputStream(uiInfoConfPath);
            InputStreamReader input = new InputStreamReader(ins, "UTF-8");
            BufferedReader reader = new BufferedReader(input);
            try {
                StringBuilder strRead = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    strRead.append(line);
                }
                JSONObject jObj = new JSONObject(strRead.toString());
                // Expected shape: videoConfig holds cameraIndex and mergedVideo, and mergedVideo
                // holds url plus its own videoConfig with a rect array of x, y, width and height
                // objects.
                jObj = jObj.getJSONObject("videoConfig");

                JSONObject mergedVideo = jObj.getJSONObject("mergedVideo");

                JSONObject videoConfig = mergedVideo.getJSONObject("videoConfig");
                JSONArray rectsArray = videoConfig.getJSONArray("rect");
                // The file value is 1-based; a value of 0 or less gives a negative index, meaning
                // no camera slot.
                cameraIndex = jObj.getInt("cameraIndex")-1;
                mergedVideoPath = effectRootDir + "/" + mergedVideo.getString("url");

                // The camera slot is added on top of the listed rects. Example: 2 rects and a file
                // cameraIndex of 2 give cameraIndex 1 and size 3. Slot 0 reads rect 0, slot 1 is
                // the camera, and slot 2 reads rect 1 through the i-1 shift.
                int size = (cameraIndex>=0?1:0) + rectsArray.length();
                VideoRect[] videoRects = new VideoRect[size];
                JSONObject rectObj = null;
                for (int i=0; i<size; i++) {
                    if (i == cameraIndex){
                        // 合拍视频中的无效区域，后续会使用相机的数据填补。
                        rectObj = rectsArray.getJSONObject(0);
                        int width = rectObj.getInt("width");
                        int height = rectObj.getInt("height");
                        // The camera slot spans the current output size rather than a region of
                        // the video.
                        videoRects[i] = new VideoRect(0,0,mOutputWidth,mOutputHeight);
                    }
                    else{
                        rectObj = rectsArray.getJSONObject(cameraIndex >= 0 && i > cameraIndex?(i-1):i);
                        int x = rectObj.getInt("x");
                        int y = rectObj.getInt("y");
                        int width = rectObj.getInt("width");
                        int height = rectObj.getInt("height");
                        videoRects[i] = new VideoRect(x,y,width,height);
                    }

                    Logger.info(TAG,"i:"+i+", rect:("+videoRects[i].x+","+videoRects[i].y+","+videoRects[i].width+","+videoRects[i].height+")");
                }
                rects = videoRects;
            } catch (Exception e) {
                Logger.error(TAG, "parse filter config exception:" + e.getMessage());
            }
            if (rects.length > 0 && rects[0] != null){
                inputTextures = new ElbeDex.OF_Texture[rects.length];
                for (int i=0; i<inputTextures.length; i++){
                    inputTextures[i] = new ElbeDex.OF_Texture();
                }
                outputTextures = new ElbeDex.OF_Texture[1];
                outputTextures[0] = new ElbeDex.OF_Texture();
                // The output is resized to the first rect; when the camera is slot 0 this equals
                // the current size and init is skipped.
                updateTargetOutputSize(rects[0].width,rects[0].height);

            }

            // Parse failures are logged rather than thrown, so callers detect them through
            // outputTextures.
            ins.close();
            input.close();
            reader.close();


        } catch (Exception e) {
            Logger.error(TAG, "parse filter config exception:" + e.getMessage());
        }
    }

    public final void updateTexCoords(int index, VideoRect rect, int inputTextureWidth, int inputTextureHeight) {
        // The buffer array is reallocated when the rect count changes, and a new buffer is built
        // on every call.
        if (texCoordBuffers == null || texCoordBuffers.length != rects.length) {
            texCoordBuffers = new FloatBuffer[rects.length];
        }
        float[] texCoords = this.texCoords;
        // Example: rect x=360, y=0, w=360, h=640 in a 720x640 frame gives s from 0.5 to 1.0 and t
        // from 0 to 1. The corners are ordered (x0,y0), (x1,y0), (x0,y1), (x1,y1).
        texCoords[0] = ((float)rect.x) / inputTextureWidth;
        texCoords[1] = ((float)rect.y) / inputTextureHeight;
        texCoords[2] = ((float)rect.x + rect.width) / inputTextureWidth;
        texCoords[3] = texCoords[1];
        texCoords[4] = texCoords[0];
        texCoords[5] = ((float)rect.y + rect.height) / inputTextureHeight;
        texCoords[6] = texCoords[2];
        texCoords[7] = texCoords[5];
        texCoordBuffers[index] = GLUtils.createFloatBuffer(texCoords);
    }

    /**
     * The argument is only logged; the video actually opened is mergedVideoPath from the last
     * parsed config.
     */
    public final void openMaskVideo(String effectPath) {
        playing = false;
        Logger.info(TAG,"OpenMaskVideo:"+effectPath);
        if (!TextUtils.isEmpty(mergedVideoPath)) {
            initVideoPlayer(mergedVideoPath);
        }
        restart();
    }

    public final void stopVideo(){
        playing = false;
    }

    public final void seekVideo(long timestamp){
        // Creates a decoder only when none exists, for example after clearAction.
        if (!TextUtils.isEmpty(mergedVideoPath)) {
            initVideoPlayer(mergedVideoPath);
        }
        if(decoder != null){
            decoder.seekToVideoFrame(timestamp);
        }
        playing = true;
        // Backdates the start so the next frame computes a position equal to timestamp; for
        // example, 2000 puts playback 2 seconds in.
        startTimeMs = System.currentTimeMillis()-timestamp;
    }

    public final boolean initVideoPlayer(String videoPath){
        mUseForPlayer = true;

        // An existing decoder is kept whatever videoPath is passed.
        if (decoder != null) {
            return true;
        }
        Logger.info(TAG,"initVideoPlayer videoPath:" + videoPath);

        decoder = new DecodeVideoWrapper(mUseForPlayer);
        boolean ret1 = decoder.initVideoExtractor(videoPath);
        boolean ret2 = decoder.initVideoDecoder();
        // The texture is set up even if init failed; mInited records whether the decoder is
        // usable.
        decoder.initVideoTexture();
        if (ret1 && ret2) {
            Logger.info(TAG, "initVideoPlayer success:" + videoPath);
            decoder.mInited.set(true);
            return true;
        } else {
            Logger.error(TAG,"initVideoPlayer error:" + videoPath);
            decoder.mInited.set(false);
            return false;
        }
    }

    @Override
    public void restart(){
        super.restart();
        playing = false;
    }

    public void setCallback(OnVideoPreparedListener listener) {
        this.callback = listener;
    }

    @Override
    public void doOFCallbackMsg(int handle, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int id = jsonObject.getInt("id");
            // Message ids: 1 plays a file relative to the effect directory, 2 restarts the video
            // from zero, 3 stops it, and 4 seeks, with a negative time stopping playback.
            switch (id) {
                case 1:
                    String filename = jsonObject.getString(EffectConstants.FILE_KEY);
                    int idx = effectPath.lastIndexOf("/");
                    if (idx < 0) {
                        return;
                    }
                    String filepath = effectPath.substring(0, idx) + "/" + filename;
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnPreparedListener(preparedListener);
                    }
                    // reset lets one player be reused for a new data source on each id 1 message.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(filepath);
                    mediaPlayer.prepareAsync();
                    break;
                case 2:
                    /* 从头播放 */
                    seekVideo(0);
                    break;
                case 3:
                    /* 停止播放 */
                    stopVideo();
                    break;
                case 4:
                    /* 拖动播放进度，小于0时停止播放 */
                    int seekTimeMs = jsonObject.getInt("timestamp");
                    if (seekTimeMs < 0){
                        stopVideo();
                    }
                    else{
                        seekVideo(seekTimeMs);
                    }
                    // The listener is notified after every id 4 message, including one that stops
                    // playback.
                    if (callback != null) {
                        callback.onPrepared();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer arg) {
            // The player may have been released by clearAction before asynchronous preparation
            // finished.
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    };
}
