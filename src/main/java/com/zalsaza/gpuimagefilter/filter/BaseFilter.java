/*
 * Base GPU filter stage that sets up a texture renderer at a given output size and passes frames
 * through it into framebuffers, keeping track of the ElbeDex context and filter id used by
 * subclasses. init must run before any draw or setter that touches mBaseMvpTextureRenderer, since
 * that renderer is only created there and clear sets it back to null. When mFBOReuse is set, the
 * output texture and framebuffers come from outside through setOutputTextures and setCacheFBO, and
 * changeSize, clear and init leave them alone. The class also stores timed text messages and sends
 * each one to the ElbeDex filter once playback time passes its start. It turns UI parameter maps
 * into ElbeDex parameter writes and forwards ElbeDex callbacks to an optional weakly held
 * listener.
 */
package com.zalsaza.gpuimagefilter.filter;

import android.content.Context;
import android.opengl.GLES11Ext;

import com.elbedex.ElbeDex;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.utils.Duplicable;
import com.zalsaza.gpuimagefilter.utils.FilterConstants;
import com.zalsaza.gpuimagefilter.utils.FilterInfo;
import com.zalsaza.mediafilters.AbstractYYMediaFilter;
import com.zalsaza.toolbox.gles.utils.FrameBuffer;
import com.zalsaza.toolbox.gles.utils.GLUtils;
import com.zalsaza.toolbox.gles.utils.GlTexture;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.toolbox.video.VideoModeUtils;
import com.zalsaza.ymrmodel.YYMediaSample;

import app.player2.FilterMessageCallback;
import app.render.MvpTextureRenderer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base GPU filter: owns the renderer and, unless framebuffers are reused, its own output texture
 * and FRAMEBUFFER_NUM framebuffers; also replays timed messages to its ElbeDex filter.
 */
public class BaseFilter extends AbstractYYMediaFilter implements Duplicable<BaseFilter>{
    private static final String TAG="BaseFilter";
    /**
     * Count of framebuffers created in init and rebuilt in changeSize; the draw methods here use
     * only index 0.
     */
    public static final int FRAMEBUFFER_NUM = 2;

    /**
     * One stored message; sent records whether it has been delivered since the last rewind, and
     * processSendMessage resets it when playback goes backwards. The pts argument is not kept; the
     * map key holds the start time instead.
     */
    public static class CachedMessage
    {
        public CachedMessage(long pts, String msg)
        {
            message = msg;
            sent = false;
        }
        public String message;
        public boolean sent;
    }

    /**
     * Intermediate output texture; when mFBOReuse is set it is the texture passed to
     * setOutputTextures and this class never allocates or frees it.
     */
    public GlTexture mTexture = null;
    /**
     * Owned and released here only while mFBOReuse is false; with reuse, setCacheFBO swaps in the
     * caller's array.
     */
    public FrameBuffer[] mFrameBuffers = new FrameBuffer[FRAMEBUFFER_NUM];

    public MvpTextureRenderer mBaseMvpTextureRenderer = null;
    public boolean mIsInit = false;
    public Context mContext = null;
    // ElbeDex context 和 filter id
    public int mOFContext = -1;
    /**
     * -1 means no ElbeDex filter exists yet; registerOFCallbackMsg tests for -1, while
     * setFilterInfo only sends messages when the id is greater than 0.
     */
    public int mFilterId = -1;
    public FilterInfo mFilterInfo;
    public int mOPType = 0;
    /**
     * Must be set before init, because init, changeSize and clear decide from it whether to
     * allocate or release GL objects.
     */
    public boolean mFBOReuse = false;  //FBO重用

    /** 保存特效的消息, key是段落开始时间，value是消息内容描述*/
    public Map<Long, CachedMessage>  mCacheFilterMessagesInfo = new HashMap<Long, CachedMessage>();
    public boolean         mUseForPlayer = false;

    //最近一次发送消息的时间戳
    private long               mLastFilterMessagePts = 0;

    /**
     * Held weakly so this filter does not keep the listener alive; a collected listener just stops
     * getting events.
     */
    public WeakReference<FilterMessageCallback> mFilterMessageCallbackRef = new
        WeakReference<>(null);

    /**
     * Replaces the whole schedule, so every message starts as unsent even if it was delivered
     * before. An empty input removes all scheduled messages.
     */
    public void cacheFilterMessageInfo(Map<Long, String> input)
    {
        mCacheFilterMessagesInfo.clear();

        Set<Map.Entry<Long, String>> entries = input.entrySet();
        Iterator<Map.Entry<Long, String>> iter = entries.iterator();
        while (iter.hasNext())
        {
            Map.Entry<Long, String> entry = iter.next();
            CachedMessage message = new CachedMessage(entry.getKey(), entry.getValue());

            mCacheFilterMessagesInfo.put(entry.getKey(), message);
        }
    }

    /**
     * 动态改变宽高需求，重新创建FBO
     */
    public void changeSize(int newWidth, int newHeight) {
        // A zero dimension or an unchanged size returns early, so GL objects are not rebuilt for
        // no reason.
        if(newWidth == 0 || newHeight ==0 || (mOutputWidth == newWidth && mOutputHeight == newHeight)){
            return;
        }
        Logger.debug(this,"BaseFilter change size: newWidth="+newWidth+" newHeight="+newHeight+"origWidth="+mOutputWidth+" origHeight="+mOutputHeight);
        mOutputWidth = newWidth;
        mOutputHeight = newHeight;

        if(!isFBOReuse()){
            // The texture is only rebuilt if it already exists, so a filter whose texture was
            // cleared stays without one, while the framebuffers are always created.
            if (mTexture != null) {
                mTexture.release();
                mTexture = new GlTexture(mOutputWidth, mOutputHeight);
            }
            for(int i =0; i <FRAMEBUFFER_NUM;i++){
                if (mFrameBuffers[i] != null) {
                    mFrameBuffers[i].release();
                    mFrameBuffers[i]=null;
                }
                mFrameBuffers[i] = new FrameBuffer(mOutputWidth, mOutputHeight);
            }
        }
    }

    public void changeTextureTarget(int target) {
        mBaseMvpTextureRenderer.setTextureTarget(target);
    }

    /**
     * Releases GL resources, so it must run on the GL thread. It leaves ElbeDex ids and cached
     * messages untouched, and init has to run again before drawing.
     */
    public void clear() {
        if (!mFBOReuse) {
            if (mTexture != null) {
                mTexture.release();
                mTexture = null;
            }
            for(int i =0; i <FRAMEBUFFER_NUM;i++){
                if (mFrameBuffers[i] != null) {
                    mFrameBuffers[i].release();
                    mFrameBuffers[i] = null;
                }
            }

        }

        if(mBaseMvpTextureRenderer != null){
            mBaseMvpTextureRenderer.release();
            mBaseMvpTextureRenderer = null;
        }
        mIsInit = false;

        Logger.info("BaseFilter", "destroy");

        // Hook run after the base release so subclasses can free their own data.
        clearAction();
    }

    /**
     * Calls clear first so GL objects go before the parameter map is emptied and the context
     * reference is dropped.
     */
    public void destroy() {
        clear();

        if(mFilterInfo != null){
            if(mFilterInfo.parameters!=null){
                mFilterInfo.parameters.clear();
                mFilterInfo.parameters = null;
            }
            mFilterInfo = null;

        }
        if (mContext != null) {
            mContext = null;
        }
    }

    public void drawSquare(int textureId, float[] transform, int videoWidth, int videoHeight, int viewWidth, int viewHeight){
        mBaseMvpTextureRenderer.drawTexture(textureId, transform, videoWidth, videoHeight, viewWidth, viewHeight);
    }

    /**
     * Renders the given texture into framebuffer 0 at the output size and points the sample at
     * that framebuffer's texture and id, so later stages read this result.
     */
    public void drawTextureToFrameBuffer(YYMediaSample sample, int textureId){
        //GLThread要先绑定FB
        mFrameBuffers[0].bind();
        mBaseMvpTextureRenderer.drawTexture(textureId, GLUtils.TEXTURE_COORDS, sample.mWidth, sample.mHeight, mOutputWidth, mOutputHeight);
        sample.mTextureId = mFrameBuffers[0].getTextureId();
        sample.mFrameBufferId = mFrameBuffers[0].getFrameBufferId();
        mFrameBuffers[0].unbind();
    }

    /**
     * Same as drawTextureToFrameBuffer but uses mTexture as the source, so it relies on mTexture
     * being set.
     */
    public void drawToFrameBuffer(YYMediaSample sample) {
        //GLThread要先绑定FB
        mFrameBuffers[0].bind();
        mBaseMvpTextureRenderer.drawTexture(mTexture.getTextureId(), GLUtils.TEXTURE_COORDS, sample.mWidth, sample.mHeight, mOutputWidth, mOutputHeight);
        sample.mTextureId = mFrameBuffers[0].getTextureId();
        sample.mFrameBufferId = mFrameBuffers[0].getFrameBufferId();
        mFrameBuffers[0].unbind();
    }

    public FilterInfo getFilterInfo() {
        return mFilterInfo;
    }

    public int getTextureTarget(){
        return mBaseMvpTextureRenderer.getTextureTarget();
    }

    /**
     * Has to run on a thread with a current GL context, because it allocates textures and
     * framebuffers unless mFBOReuse is set.
     */
    public void init(Context context, int outputWidth, int outputHeight, boolean isExtTexture,int ofContext) {
        // Keeps the application context so the filter does not hold on to an activity.
        this.mContext = context.getApplicationContext();
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        mOFContext = ofContext;
        mBaseMvpTextureRenderer = new MvpTextureRenderer();
        mBaseMvpTextureRenderer.setVideoMode(VideoModeUtils.VideoMode.AspectFill);

        if(!mFBOReuse){
            mTexture = new GlTexture(mOutputWidth, mOutputHeight);
            for (int i =0; i<FRAMEBUFFER_NUM;i++){
                mFrameBuffers[i] = new FrameBuffer(mOutputWidth, mOutputHeight);
            }
        }

        // External textures, such as camera or decoder output, need the OES target; other input
        // uses the renderer's default target.
        if(isExtTexture){
            mBaseMvpTextureRenderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        }
        mIsInit = true;
        Logger.info("BaseFilter", "init outputWidth=" + outputWidth + " outputHeight=" + outputHeight + " isExtTexture" + isExtTexture);
    }

    @Override
    public boolean isDupable(){
        return false;
    }

    @Override
    public BaseFilter duplicate() {
        return null;
    }

    public boolean isFBOReuse() {
        return mFBOReuse;
    }

    /**
     * 处理滤镜消息的发送
     * @param ptsInMs 滤镜命令的发送时间
     */
    public void processSendMessage(long ptsInMs)
    {
        // A timestamp lower than the last one counts as a seek back, so all flags are cleared and
        // messages can fire again.
        if(ptsInMs < mLastFilterMessagePts)
        {   //回退的话，重置所有的消息
            Set<Map.Entry<Long, CachedMessage>> entries = mCacheFilterMessagesInfo.entrySet();
            Iterator<Map.Entry<Long, CachedMessage>> iter = entries.iterator();
            while (iter.hasNext())
            {
                Map.Entry<Long, CachedMessage> entry = iter.next();
                entry.getValue().sent = false;
            }
        }

        // Sends every unsent message whose start is at or before ptsInMs. With messages at 1000
        // and 3000: pts 1500 sends 1000, pts 3200 sends 3000, pts 500 clears both flags and sends
        // nothing, then pts 1200 sends 1000 again.
        Set<Map.Entry<Long, CachedMessage>> entries = mCacheFilterMessagesInfo.entrySet();
        Iterator<Map.Entry<Long, CachedMessage>> iter = entries.iterator();
        while (iter.hasNext())
        {
            Map.Entry<Long, CachedMessage> entry = iter.next();
            long timeStamp = entry.getKey();
            if(ptsInMs >= timeStamp && entry.getValue().sent == false)
            {
                Logger.info("BaseFilter", "processSendMessage:" + entry.getValue().message + ", pts:" + timeStamp);
                ElbeDex.sendMessage(mOFContext,mFilterId,entry.getValue().message);
                entry.getValue().sent = true;
            }
        }
        // Saved so the next call can detect a rewind.
        mLastFilterMessagePts = ptsInMs;
    }

    /**
     * Does nothing until a filter id exists, so it must be called after the subclass has created
     * its ElbeDex filter.
     */
    public void registerOFCallbackMsg() {
        if (mFilterId != -1){
            // Frees any earlier listener first so repeated calls do not leave a stale one
            // registered.
            ElbeDex.freeMessageCallbackListener(mOFContext, mFilterId);
            ElbeDex.setMessageCallbackListener(mOFContext, mFilterId, new ElbeDex.MessageCallbackListener() {
                @Override
                public String onReceiveMessage(int what, String message) {
                    doOFCallbackMsg(what, message);
                    FilterMessageCallback callback = mFilterMessageCallbackRef.get();
                    if(callback != null)
                    {
                        callback.onEvent(message);
                    }
                    // The subclass hook runs before the external listener, and the message goes
                    // back to ElbeDex unchanged.
                    return message;
                }
            });
        }
    }

    public void doOFCallbackMsg(int what, String message){}

    public void restart() {
        ElbeDex.restartEffectAnimation(mOFContext, mFilterId);
    }

    /**
     * Ignored unless reuse is on, so an owning filter never drops its own framebuffers.
     */
    public void setCacheFBO(FrameBuffer[] frameBuffer){
        if(mFBOReuse){
            mFrameBuffers = frameBuffer;
        }
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        mBaseMvpTextureRenderer.setClearColor(red,green,blue,alpha);
    }

    /**
     * Stores the info, lets the subclass apply parameters in updateParams, and then sends any
     * inline messages. A null info or null parameter map is logged and stops before updateParams.
     */
    public void setFilterInfo(FilterInfo info) {
        mFilterInfo = info;
        if (null == mFilterInfo || null == mFilterInfo.parameters){
            Logger.error(TAG, "setFilterInfo:filterInfo is valid!");
            return;
        }

        updateParams();
        // An empty map skips the message scan, but updateParams has already run.
        if(mFilterInfo.parameters.isEmpty())
        {
            return;
        }
        Iterator iter = mFilterInfo.parameters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            BaseFilterParameter param = (BaseFilterParameter) entry.getValue();

            Logger.info("BaseFilter", "param type: " + param.getClass().getSimpleName());

            //需要向滤镜发送消息的参数
            if ((param.mOPType & 8) > 0){
                // Scans the private config for entries whose key matches MESSAGE_KEY, ignoring
                // case, and sends each such value to ElbeDex.
                Iterator iter_private = param.mPrivateConf.entrySet().iterator();
                while (iter_private.hasNext()) {
                    Map.Entry entry_private = (Map.Entry) iter_private.next();
                    if (((String) entry_private.getKey()).equalsIgnoreCase(FilterConstants.MESSAGE_KEY)) {
                        String msg = (String) entry_private.getValue();
                        // Messages are dropped, not queued, if the filter has not been created
                        // yet.
                        if (mFilterId > 0) {
                            ElbeDex.sendMessage(mOFContext, mFilterId, msg);
                        }
                    }
                }
            }
        }
    }

    public void setFilterUIConf(Map<String, Object> paramMap) {
       setFilterUIConf(paramMap, mFilterId);
    }

    public void setFlipY(boolean enabled){
        mBaseMvpTextureRenderer.setFlipY(enabled);
    }

    public void setFrameBufferReuse(boolean reuse){
        mFBOReuse = reuse;
    }

    public void setOutputTextures(GlTexture readTexture) {
        if(mFBOReuse){
            mTexture = readTexture;
        }
    }

    public void setRotateAngle(float angle){
        mBaseMvpTextureRenderer.setRotateAngle(angle);
    }

    public void setUseForPlayer(boolean value) {
        mUseForPlayer = value;
    }

    public void updateParams() {
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Exchanges ids instead of copying pixels: if the sample holds texture 7 and mTexture holds
     * 12, the sample moves on with 12 and mTexture keeps 7, which becomes the next render target.
     */
    public void swapTexture(YYMediaSample sample){
        int sampleTextureId = sample.mTextureId;
        sample.mTextureId = mTexture.getTextureId();
        mTexture.setTextureId(sampleTextureId);
    }

    public void drawSquare(int textureId, float[] transform, int videoWidth, int videoHeight, int viewWidth, int viewHeight, boolean flip) {
        mBaseMvpTextureRenderer.drawTextureWithFlip(textureId, transform, videoWidth, videoHeight, viewWidth, viewHeight, flip);
    }

    /**
     * Writes UI values into the sub-filters of an ElbeDex effect. It stops early when effect info
     * cannot be read or paramMap is null.
     */
    public void setFilterUIConf(Map<String, Object> paramMap, int filterId) {
        ElbeDex.OF_EffectInfo effectInfo = new ElbeDex.OF_EffectInfo();

        int result = ElbeDex.getEffectInfo(mOFContext, filterId, effectInfo);
        if (result != 0) {
            Logger.error(this, "setFilterUIConf.ElbeDex.getEffectInfo error : " + result + " filterConfigId = " + filterId);
            return;
        }

        if (null == paramMap) {
            return;
        }

        int mLutFilterId = -1;
        int mFilterIndex = -1;

        // Any bad key or value, such as a non-numeric index, a key without ':' or an index past
        // filterList, throws, and the handler below ends the whole loop, so the remaining entries
        // are not applied.
        try {
            Set<Map.Entry<String, Object>> entries = paramMap.entrySet();
            Iterator<Map.Entry<String, Object>> iter = entries.iterator();

            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                // key格式为 "滤镜索引:参数名"
                String keyString =  entry.getKey();
                String[] keyArray = keyString.split(":");
                // For the key "2:intensity", the index is 2 and the parameter name is "intensity";
                // the index picks the sub-filter id from the effect's filterList.
                mFilterIndex = Integer.parseInt(keyArray[0]);
                mLutFilterId = effectInfo.filterList[mFilterIndex];
                // Sub-filter ids of 0 or less are skipped, and the other entries are still
                // processed.
                if (mLutFilterId <= 0) {
                    Logger.error(this, "setFilterUIConf error, filterid must > 0, but filterid=" + mLutFilterId);
                    continue;
                }
                ElbeDex.OF_Param pParam = ElbeDex.getFilterParamData(mOFContext, mLutFilterId, keyArray[1]);
                if (null != pParam) {
                    // Each type code is handled by casting to the matching ElbeDex parameter class
                    // and converting the value. Code 0 takes a float from any numeric type, and
                    // code 1 truncates it to an int. When the value type does not match, the
                    // fetched parameter is written back unchanged.
                    switch (pParam.getType()) {
                        case 0:
                            if (entry.getValue() instanceof Double)
                                ((ElbeDex.OF_Paramf) pParam).val = ((Double) entry.getValue()).floatValue();
                            else if (entry.getValue() instanceof Integer)
                                ((ElbeDex.OF_Paramf) pParam).val = ((Integer) entry.getValue()).floatValue();
                            else if (entry.getValue() instanceof Float)
                                ((ElbeDex.OF_Paramf) pParam).val = ((Float) entry.getValue()).floatValue();
                            break;
                        case 1:
                            if (entry.getValue() instanceof Double)
                                ((ElbeDex.OF_Parami) pParam).val = ((Double) entry.getValue()).intValue();
                            else if (entry.getValue() instanceof Float)
                                ((ElbeDex.OF_Parami) pParam).val = ((Float) entry.getValue()).intValue();
                            else if (entry.getValue() instanceof Integer)
                                ((ElbeDex.OF_Parami) pParam).val = ((Integer) entry.getValue()).intValue();
                            break;
                        case 3:
                            if (entry.getValue() instanceof Integer)
                                ((ElbeDex.OF_ParamEnum) pParam).val = ((Integer) entry.getValue()).intValue();
                            break;
                        case 7:
                            if (entry.getValue() instanceof String)
                                ((ElbeDex.OF_ParamString) pParam).val = ((String) entry.getValue());
                            break;
                    }
                    // Write-back runs even for unhandled type codes, which leaves the value as it
                    // was read.
                    ElbeDex.setFilterParamData(mOFContext, mLutFilterId, keyArray[1], pParam);
                }
            }
        } catch (Exception e) {
            // Logged at info level; the effect keeps any values set before the failure.
            Logger.info("BaseFilter", "setFilterUIConf cast: " + e.getMessage());
        }
    }

    /**
     * The rotation stays on the shared renderer after this call, so later draws without an angle
     * reuse it.
     */
    public void drawSquare(int textureId, float[] transform, int rotation, int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
        mBaseMvpTextureRenderer.setRotateAngle(rotation);
        mBaseMvpTextureRenderer.drawTexture(textureId, transform, videoWidth, videoHeight, viewWidth, viewHeight);
    }

    /**
     * Base filters ask for no extra frame data; subclasses can return their own value.
     */
    public int getFrameDataRequestMark(){
        return 0;
    }

    public String getFilterName() {
        return "BaseFilter";
    }

    /**
     * 派生类实现这个接口， 进行相关数据销毁
     */
    public void clearAction()
    {

    }

    /**
     * 具体的滤镜可以重写这个函数, 进行回退的设置
     */
    public void restoreAction()
    {

    }
}
