/*
 * Wraps a native timeline, reached through the inherited mNativeAddress, and owns a
 * maximum-priority GL thread whose Handler runs work on that thread in order. The constructor
 * creates the native timeline inside a runnable posted to that handler, using the thread's
 * EglCore. Queries and edits call native code directly on the caller's thread. Export, resume,
 * snapshots and teardown are posted to the handler instead. The single export-task slot is shared
 * between the handler thread and callers and is guarded by mTaskLock. Listeners are held weakly
 * and are asked to redisplay through notifyNeedsDisplay.
 */
package com.yy.skymedia;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.task.SkyExportTask;
import com.yy.skymedia.utils.HandlerUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频的时间线，一个视频包含多个轨道，每个轨道上有多个剪辑，轨道上可以添加特效
 */
public class SkyTimeline extends SkyObject {
    private static final String TAG = SkyTimeline.class.getSimpleName();
    static {
        // Loads the native library when the class initialises, before any native_ method here can
        // be invoked.
        NativeLibraryLoader.load();
    }

    /**
     * Passed to native creation and kept only so getCacheDirectory can return it.
     */
    private String mCacheDirectory;
    /**
     * Bound to mGlThread's looper. destory sets it to null, and the async methods use that null to
     * detect teardown.
     */
    private Handler mHandler = null;
    private SkyPlayerGLThread mGlThread;
    private AtomicBoolean mIsReady = new AtomicBoolean(false);  // 是否播放器初始化完成了
    /**
     * Weak references mean registering a listener does not keep it alive. Entries whose referent
     * was collected are skipped when notifying.
     */
    private ArrayList<WeakReference<OnTimelineEventListener>> playerDelegate = new ArrayList();
    /**
     * Holds at most one export task. Non-null means a task was started and has not yet reached
     * Success or Error. Every assignment happens under mTaskLock.
     */
    private SkyExportTask mCurrentExportTask = null;
    private final Object mTaskLock = new Object();

    public SkyTimeline(@NonNull String cacheDirectory, @NonNull SkyAudioParams audioParams, @NonNull SkyVideoParams videoParams) {
        mCacheDirectory = cacheDirectory;
        mGlThread = new SkyPlayerGLThread("PlayerThread");
        Log.e(TAG, "glThread priority up to Thread.MAX_PRIORITY)");
        // The priority is set before start so the thread runs at maximum priority from its first
        // instruction.
        mGlThread.setPriority(Thread.MAX_PRIORITY);
        mGlThread.start();
        mGlThread.init();

        // The looper is read only after the thread has been started and init has run.
        mHandler = new Handler(mGlThread.getLooper());
        HandlerUtils.postRunnableAndWaitFinish(mHandler, new Runnable() {
            @Override
            public void run() {

                // Native creation runs on the GL thread. makeNoSurface is called on the thread's
                // EglCore first, and that EglCore is handed to native_createTimeLine.
                EglCore glCore = mGlThread.getGlContext();
                glCore.makeNoSurface();
                mNativeAddress = native_createTimeLine(cacheDirectory, audioParams, videoParams, glCore);
            }
        });
    }

    public SkyTimeline(@NonNull String cacheDirectory) {
        // Uses default-constructed audio and video parameters.
        this(cacheDirectory, new SkyAudioParams(), new SkyVideoParams());
    }

    /**
     * 向所有轨道添加一个特效描述器。
     * @note 因为轨道的动态性，这个方法只适合添加那些所有轨道都应用的特效，如极光等
     * @param descriptor 特效描述器
     */
    @Nullable
    public SkyEffect addEffect(@NonNull SkyEffectDescriptor descriptor) {
        // Calls native code directly on the caller's thread. A null result is returned unchanged.
        return native_addEffect(mNativeAddress, descriptor);
    }

    public void addListener(@NonNull OnTimelineEventListener listener) {
        // Duplicates are not rejected, so a listener added twice is notified twice. removeListener
        // drops only the first match.
        playerDelegate.add(new WeakReference<OnTimelineEventListener>(listener));
    }

    /**
     * 添加一个音频轨道，追加到所有轨道后面。
     * 轨道的添加、移动、删除不应该发生在导出过程中，因此这个函数不需要提供异步版本
     * @return 一个新创建的音频轨道
     */
    @NonNull
    public SkyAudioTrack appendAudioTrack() {
        SkyObject track = native_appendAudioTrack(mNativeAddress);
        if (track != null) {
            // The native result is declared as SkyTrack and is cast here. A null from native is
            // replaced by a newly constructed SkyAudioTrack so the method can keep its @NonNull
            // contract.
            return (SkyAudioTrack)track;
        } else {
            return new SkyAudioTrack(); // FIXME: 当 track 有错误时，确认最优的处理方式
        }
    }

    /**
     * 添加一个视频轨道，追加到所有轨道后面。
     * 轨道的添加、移动、删除不应该发生在导出过程中，因此这个函数不需要提供异步版本
     * @return 一个新创建的视频轨道
     */
    @NonNull
    public SkyVideoTrack appendVideoTrack() {
        SkyObject track = native_appendVideoTrack(mNativeAddress);
        if (track != null) {
            // Same null handling as appendAudioTrack, using SkyVideoTrack.
            return (SkyVideoTrack) track;
        } else {
            return new SkyVideoTrack(); // FIXME: 当 track 有错误时，确认最优的处理方式
        }
    }

    /**
     * 处理native层时间轴资源
     */
    public void destory() {
        if (mHandler != null) {
            // Drops every pending posted runnable, such as queued exports or snapshots, so none of
            // them runs after the native timeline below is released.
            mHandler.removeCallbacksAndMessages(null);
            // 在编辑线程中 destory，保证线程安全
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Detaches any surface from the context before native release. Both the thread
                    // and its context are null-checked.
                    if (mGlThread != null && mGlThread.getGlContext() != null) {
                        mGlThread.getGlContext().makeNoSurface();
                    }
                    // The task is destroyed under mTaskLock so tryPauseExportTask on another
                    // thread cannot reach it while it is being torn down.
                    synchronized (mTaskLock) {
                        if (mCurrentExportTask != null) {
                            mCurrentExportTask.destory();
                            mCurrentExportTask = null;
                        }
                    }
                    // Zeroing the address after native_destory marks the timeline as released.
                    native_destory(mNativeAddress);
                    mNativeAddress = 0;
                }
            });
            // 再次 post Quit Looper Task，在释放时间线之后再投递释放线程的任务
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This runnable is queued behind the release runnable on the same looper, so
                    // the thread is stopped only after the timeline is freed. quitSafely, used on
                    // API 18 and above, still runs messages that are already due; quit drops them.
                    if (mGlThread != null) {
                        Looper looper = mGlThread.getLooper();
                        if (looper != null) {
                            if (Build.VERSION.SDK_INT >= 18) {
                                looper.quitSafely();
                            } else {
                                looper.quit();
                            }
                        }
                        mGlThread.release();
                        mGlThread = null;
                    }
                }
            });

            // Clearing the handler makes later async calls here skip posting.
            // snapCurrentVideoAsync and snapVideoAtTimeAsync also check for null.
            mHandler = null;
        }
    }

    /**
     * 导出本时间线文件到指定的位置
     * @param filePath 导出的目标文件路径
     * @param params 指定导出时的编码参数
     * @param callback 导出结果的回调
     */
    public void exportVideoAsync(@NonNull final String filePath, @NonNull final SkyEncodingParams params, @NonNull final SkyEncodingCallback callback) {
        // After destory the request is dropped and the callback is never called.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SkyExportTask newTask;
                    synchronized (mTaskLock) {
                        // Only one export runs at a time. A request made while a task is stored
                        // returns here without calling its callback.
                        if (mCurrentExportTask != null)
                            return;

                        newTask = new SkyExportTask(mNativeAddress);
                        mCurrentExportTask = newTask; // 当新的task已经产生则将其进行赋值等待下面的调用
                    }

                    // start runs on the GL thread. When it returns in Success or Error, the task
                    // is destroyed and the slot is freed. Any other state leaves the task stored
                    // so resumeCurrentExportTask can continue it.
                    newTask.start(filePath, params, callback);

                    int currentState = newTask.getState();
                    if (currentState == SkyExportTask.TaskState_Success ||
                            currentState == SkyExportTask.TaskState_Error) {

                        synchronized (mTaskLock) {
                            newTask.destory();
                            mCurrentExportTask = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * 查找时间线上具有指定名字的剪辑
     * @param name 要查找的剪辑名字
     * @return 名字匹配成功的剪辑
     */
    @Nullable
    public SkyClip findClipByName(@NonNull String name) {
        // This and the other find methods run native lookups on the caller's thread and may return
        // null.
        return native_findClipByName(mNativeAddress, name);
    }

    /**
     * 查找时间线上具有指定名字的特效
     * @param name 要查找的特效名字
     * @return 名字匹配成功的特效
     */
    @Nullable
    public SkyEffect findEffectByName(@NonNull String name) {
        return native_findEffectByName(mNativeAddress, name);
    }

    /**
     * 查找对象树中具有指定名字的对象，这个对象可能是时间线、轨道、剪辑、转场、特效或视频参数。
     * @param name 要查找的对象名字
     */
    @Nullable
    public SkyObject findObjectByName(@NonNull String name) {
        return native_findObjectByName(mNativeAddress, name);
    }

    /**
     * 查找时间线上具有指定名字的轨道
     * @param name 要查找的轨道名字
     * @return 名字匹配成功的轨道
     */
    @Nullable
    public SkyTrack findTrackByName(@NonNull String name) {
        return native_findTrackByName(mNativeAddress, name);
    }

    /**
     * 查找时间线中具有指定名字的转场
     * @param name 要查找的转场名字
     * @return 名字匹配成功的转场
     */
    @Nullable
    public SkyTransition findTransitionByName(@NonNull String name) {
        return native_findTransitionByName(mNativeAddress, name);
    }

    /**
     * 获取时间线的音频时长，在seek之前，这个时长不一定是最终导出的时长
     */
    public double getAudioDuration() {
        // Read directly from native on the caller's thread.
        return native_getAudioDuration(mNativeAddress);
    }

    /**
     * 获取时间线的音频参数，由于时间线和被实例化时确定音频参数，因此这个函数不需要考虑线程问题
     * @return 时间线的音频参数，包括声道数和采样率等参数
     */
    @NonNull
    public SkyAudioParams getAudioParams() {
        SkyAudioParams ret = native_getAudioParams(mNativeAddress);
        // Falls back to default parameters when native returns null, keeping the @NonNull
        // contract.
        return ret != null ? ret : new SkyAudioParams();
    }

    /**
     * 访问时间线缓存目录, 调用者无法进行修改
     * @return 时间线配置的缓存目录
     */
    @NonNull
    public String getCacheDirectory() {
        return mCacheDirectory;
    }

    public SkyExportTask getCurrentExportTask() {
        // Reads the field without taking the lock. The callers in this class wrap it in mTaskLock.
        return mCurrentExportTask;
    }

    /**
     * @return 当前seek到的点的时间戳
     */
    public double getCurrentTime() {
        return native_getCurrentTime(mNativeAddress);
    }

    /**
     * @return 获取时间线的时长，在导出前就支持获取，与导出的时长不一定相同
     */
    public double getDuration() {
        return native_getDuration(mNativeAddress);
    }

    /**
     * 获取时间线上所有轨道应用的特效
     * @return 应用所有轨道的特效
     */
    @NonNull
    public SkyEffect[] getEffects() {
        SkyEffect[] ret = native_getEffects(mNativeAddress);
        // An empty array stands in for a null native result.
        return ret != null ? ret : (new SkyEffect[] {});
    }

    public SkyPlayerGLThread getGlThread() {
        return mGlThread;
    }

    /**
     * 获取时间线指定位置的轨道
     * @param index 轨道的位置，从0开始计数
     * @return 指定位置的轨道
     */
    @Nullable
    public SkyTrack getTrackAt(int index) {
        // The index is not range-checked here; native code handles out-of-range values.
        return native_getTrackAt(mNativeAddress, index);
    }

    /**
     * @return 获取时间线的所有轨道
     */
    @NonNull
    public SkyTrack[] getTracks() {
        SkyTrack[] ret = native_getTracks(mNativeAddress);
        return ret != null ? ret : new SkyTrack[0];
    }

    /**
     * 获取时间线的视频时长，在seek之前，这个时长不一定是最终导出的时长
     * @return 时间线的视频时长，没有视频数据的情况下时长为0
     */
    public double getVideoDuration() {
        return native_getVideoDuration(mNativeAddress);
    }

    /**
     * @return 视频相关参数，创建时间线之后，这些参数都是定死的，因此不用考虑线程问题
     */
    @NonNull
    public SkyVideoParams getVideoParams() {
        SkyVideoParams ret = native_getVideoParams(mNativeAddress);
        return ret != null ? ret : new SkyVideoParams();
    }

    public void glMakeCurrent() {
        // Must be called before destory, because destory sets mGlThread to null.
        mGlThread.getWindowSurface().makeCurrent();
    }

    public void glSwapBuffers() {
        // Has the same precondition as glMakeCurrent: mGlThread must still be set.
        mGlThread.getWindowSurface().swapBuffers();
    }

    /**
     * 从json数据中读取时间线数据
     * @param json json数据
     * @return 是否成功
     */
    public boolean loadFromJson(@NonNull String json) {
        // An empty id array is passed, and native code decides how to treat it.
        return loadFromJson(json, new String[0]);
    }

    /**
     * 移动一个轨道到相对时间线的指定顺序位置
     * @param track 需要移动的轨道
     * @param index 移动到第index个轨道
     * @return 返回移动是否成功
     */
    public boolean moveTrack(@NonNull SkyTrack track, int index) {
        // Passes the track's native address, not the Java object, so the track must be backed by
        // native memory.
        return native_moveTrack(mNativeAddress, track.getNativeAddress(), index);
    }

    public void notifyNeedsDisplay() {
        // Notifies every listener that is still reachable, in the order they were added.
        for(WeakReference<OnTimelineEventListener> ref: playerDelegate) {
            if (ref.get() != null) {
                ref.get().timelineNeedsDisplay();
            }
        }
    }

    /**
     * 获取时间线所有轨道应用的特效个数
     */
    public int numberOfEffects() {
        return native_numberOfEffects(mNativeAddress);
    }

    /**
     * 获取时间线的轨道数量
     */
    public int numberOfTracks() {
        return native_numberOfTracks(mNativeAddress);
    }

    /**
     * 使用音频资源创建一个音频解码器
     * @param resource 需要解码的音频资源
     * @return 返回创建的音频解码器对象，可能是空
     */
    @Nullable
    public SkyAudioDecoder openAudioDecoder(@NonNull SkyResource resource) {
        return native_openAudioDecoder(mNativeAddress, resource);
    }

    /**
     *  使用视频资源创建一个视频解码器
     * @param resource 需要解码的视频资源
     * @return 返回创建的视频解码器对象，可能为空
     */
    @Nullable
    public SkyVideoDecoder openVideoDecoder(@NonNull SkyResource resource) {
        return native_openVideoDecoder(mNativeAddress, resource);
    }

    public void removeListener(@NonNull OnTimelineEventListener listener) {
        for(int i = 0; i < playerDelegate.size(); ++i) {
            // Compares by identity. The loop breaks right after remove so index shifting cannot
            // skip or misread an entry.
            if(playerDelegate.get(i).get() == listener) {
                playerDelegate.remove(i);
                break;
            }
        }
    }

    /**
     * 删除这个轨道, track 必须属于这个时间线，否则这个操作不会产生任何效果
     * @param track 需要删除的轨道，删除之后其他轨道会自动前移
     */
    public void removeTrack(@NonNull SkyTrack track) {
        // Passes the track's native address; per the doc above, a track not owned by this timeline
        // has no effect.
        native_removeTrack(mNativeAddress, track.getNativeAddress());
    }

    public void resumeCurrentExportTask() {
        if (mHandler != null) {
            // Posted so resume runs on the GL thread, the same thread that ran start.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SkyExportTask currentTask;
                    // 需要确保所有对 mTask 参与赋值的过程都通过同一个锁来控制
                    synchronized (mTaskLock) {
                        currentTask = getCurrentExportTask();
                    }
                    // Nothing happens if no export is stored, for example when it already finished
                    // or was destroyed.
                    if (currentTask == null) {
                        return;
                    }

                    // After resume returns, the same completion check as exportVideoAsync decides
                    // whether to free the slot.
                    currentTask.resume();
                    int currentState = currentTask.getState();

                    if (currentState == SkyExportTask.TaskState_Success ||
                            currentState == SkyExportTask.TaskState_Error) {

                        synchronized (mTaskLock) {
                            currentTask.destory();
                            mCurrentExportTask = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * 序列化当前的时间线到一个json文件流
     * @return 返回序列化后的json字符串
     */
    @NonNull
    public String saveToJson() {
        // Delegates with an empty id array.
        return saveToJson(new String[0]);
    }

    /**
     * 同步调用, 因此外部需要确保该调用在 mHander 线程里面
     * @param timestamp 要跳转到的时间戳
     */
    public void seekTo(double timestamp) {
        // Runs native_seekTo directly on the calling thread; nothing is posted.
        native_seekTo(mNativeAddress, timestamp);
    }

    /**
     * @param params 设置视频参数
     */
    public void setVideoParams(@NonNull SkyVideoParams params) {
        // Applied directly on the caller's thread.
        native_setVideoParams(mNativeAddress, params);
    }

    public void snapCurrentVideoAsync(final SkySnapCallback callback) {
        // After destory the callback is never invoked.
        if (mHandler == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SkyVideoFrame videoFrame = native_snapCurrentVideo(mNativeAddress);

                // The callback runs on the GL thread, not the caller's, and receives the frame
                // exactly as native returned it.
                callback.onResult(videoFrame);
            }
        });
    }

    /**
     * 异步截取指定时刻的视频画面
     * @param timestamp 截图的时间戳
     * @param callback 截图结果回调
     */
    public void snapVideoAtTimeAsync(final double timestamp, final SkySnapCallback callback) {
        if (mHandler == null) return;
        mHandler .post(new Runnable() {
            @Override
            public void run() {
                SkyVideoFrame videoFrame = native_snapVideoAtTime(mNativeAddress, timestamp);

                // Like snapCurrentVideoAsync, the result is delivered on the GL thread.
                callback.onResult(videoFrame);
            }
        });
    }

    /**
     * 暂停当前的导出任务
     */
    public void tryPauseExportTask() {
        // Runs synchronously on the caller's thread under mTaskLock, so it can reach a task whose
        // start is still running on the GL thread.
        synchronized (mTaskLock) {
            SkyExportTask currentTask = getCurrentExportTask();
            if (currentTask != null) {
                currentTask.pause();
            }
        }
    }

    /**
     * 恢复当前的导出任务
     */
    public void tryResumeExportTask() {
        // Resume is always posted, unlike pause, which runs on the caller's thread.
        resumeCurrentExportTask();
    }

    /**
     * 从json数据中读取时间线数据
     * @param json json数据
     * @param id 需要读取的对象id
     * @return 是否成功
     */
    public boolean loadFromJson(@NonNull String json, @NonNull String id) {
        // Wraps the single id in a one-element array.
        return loadFromJson(json, new String[]{id});
    }

    /**
     * 序列化当前的时间线到一个json文件流
     * @param id 需要序列化的对象id
     * @return 返回序列化后的json字符串
     */
    @NonNull
    public String saveToJson(@NonNull String id) {
        // Wraps the single id in a one-element array.
        return saveToJson(new String[]{id});
    }

    public boolean loadFromJson(@NonNull String json, @NonNull String[] ids) {
        // Every loadFromJson overload ends here.
        return native_loadFromJson(mNativeAddress, json, ids);
    }

    /**
     * 序列化当前的时间线到一个json文件流
     * @param ids 需要序列化的对象id列表
     * @return 返回序列化后的json字符串
     */
    @NonNull
    public String saveToJson(@NonNull String[] ids) {
        String ret = native_saveToJson(mNativeAddress, ids);
        // Returns an empty string when native returns null.
        return ret != null ? ret : new String();
    }

    public interface OnTimelineEventListener {
        public void timelineNeedsDisplay();
    }

    /**
     * glCore is typed as Object; the constructor passes the thread's EglCore.
     */
    private native long native_createTimeLine(String cacheDirectory, SkyAudioParams audioParams, SkyVideoParams videoParams, Object glCore);
    private native void native_destory(long nativeHandle);

    private native SkyEffect native_addEffect(long timeLinePtr, SkyEffectDescriptor effectDescriptor);
    private native SkyTrack native_appendAudioTrack(long timeLinePtr);
    private native SkyTrack native_appendVideoTrack(long timeLinePtr);

    private native SkyClip native_findClipByName(long timeLinePtr, String clipName);
    private native SkyEffect native_findEffectByName(long timeLinePtr, String clipName);
    private native SkyObject native_findObjectByName(long timeLinePtr, String clipName);
    private native SkyTrack native_findTrackByName(long timeLinePtr, String clipName);
    private native SkyTransition native_findTransitionByName(long timeLinePtr, String clipName);
    private native double native_getAudioDuration(long timeLinePtr);
    private native SkyAudioParams native_getAudioParams(long timeLinePtr);
    private native boolean native_loadFromJson(long timeLinePtr, String json, String[] ids);
    private native double native_getCurrentTime(long timeLinePtr);
    private native double native_getDuration(long timeLinePtr);
    private native SkyEffect[] native_getEffects(long timeLinePtr);
    private native SkyTrack native_getTrackAt(long timeLinePtr, int index);
    private native SkyTrack[] native_getTracks(long timeLinePtr);
    private native double native_getVideoDuration(long timeLinePtr);
    private native SkyVideoParams native_getVideoParams(long timeLinePtr);
    private native boolean native_moveTrack(long timeLinePtr, long srcTrackPtr, int dstIndex);
    private native int native_numberOfEffects(long timeLinePtr);
    private native int native_numberOfTracks(long timeLinePtr);
    private native SkyAudioDecoder native_openAudioDecoder(long timeLinePtr, SkyResource resource);
    private native SkyVideoDecoder native_openVideoDecoder(long timeLinePtr, SkyResource resource);
    private native void native_removeTrack(long timeLinePtr, long trackPtr);
    private native String native_saveToJson(long timeLinePtr, String[] ids);
    private native void native_seekTo(long timeLinePtr, double timestamp);
    private native void native_setVideoParams(long timeLinePtr, SkyVideoParams videoParams);
    private native SkyVideoFrame native_snapCurrentVideo(long timeLinePtr);
    private native SkyVideoFrame native_snapVideoAtTime(long timeLinePtr, double timestamp);
}
