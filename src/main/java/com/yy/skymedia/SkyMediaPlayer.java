/*
 * Plays a SkyTimeline onto an Android Surface by posting messages to a Handler that runs on the
 * timeline's GL thread. attachTimeline creates that handler and binds any surface already set.
 * bindSurface queues renderer creation and a redraw of the current frame. While playing, each
 * MSG_PLAYBACK runs loopInternal, which renders one frame with the elapsed time and queues the
 * next tick about 33 ms later. mSurfaceBindFlag is shared across threads and lets the GL-thread
 * callback discard queued work after an unbind. Listener events are sent through EventHandler and
 * so run on the thread that constructed the player.
 */
package com.yy.skymedia;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基于SkyTimeline的播放器，在GL线程中将时间轴的内容逐帧渲染到Surface
 * <p>
 * 播放时长可通过{@link #setDurationMode(int)}选择以视频轨时长或时间轴时长为依据
 */
public class SkyMediaPlayer
        implements SkyTimeline.OnTimelineEventListener {

    // 播放器状态
    public enum PlayState {
        Pause,     // 暂停
        Playback,  // 播放
    }

    @SuppressWarnings("unused")
    public interface OnPlayerListener {
        /**
         * 播放状态改变
         * @param oldState 改变前的播放器状态
         * @param newState 改变后的播放器状态
         */
        void onPlayStateChanged(@NonNull SkyMediaPlayer player, @NonNull PlayState oldState, @NonNull PlayState newState);

        /**
         * 播放中，播放进度变化时回调
         *
         * @param progress 当前时间
         * @param duration 总时长
         */
        void onPlayProgress(@NonNull SkyMediaPlayer player, double progress, double duration);

        /**
         * 播放到达结尾
         */
        void onPlayFinish(@NonNull SkyMediaPlayer player);

        /**
         * 将一帧渲染到Surface完成
         */
        void onRenderFrameFinish(@NonNull SkyMediaPlayer player);
    }

    /**
     * Passed to native_createRenderer; the tick spacing in loopInternal is a fixed 33 ms and is
     * not computed from this constant.
     */
    static private final double kFrameRate = 30.0f;  // 每秒渲染帧数
    static private final String TAG = "SkyMediaPlayer";
    // 消息
    static private final int MSG_CREATE_RENDER = 1;         // createRenderer
    /**
     * Queued by notifyPlayBack, which keeps at most one pending at a time.
     */
    static private final int MSG_PLAYBACK = 2;              // playback
    static private final int MSG_RENDER_LAST_FRAME = 3;     // redraw last frame
    static private final int MSG_DESTORY_RENDER = 4;        // destoryRenderer

    // 事件
    static private final int PLAYER_EVENT_STATE_CHANGED = 0x100;        // 状态改变
    /**
     * Carries a Pair of current time and duration, both in the same units the timeline reports.
     */
    static private final int PLAYER_EVENT_PROGRESS_CHANGED = 0x101;     // 进度改变
    static private final int PLAYER_EVENT_PLAY_COMPLETE = 0x102;        // 播放完成
    static private final int PLAYER_EVENT_RENDER_FINISH = 0x103;        // 渲染完成,用于界面层(Surface)可以被销毁
    // native对象
    private @Nullable Surface mSurface;     // 绑定的surface
    private int mSurfaceWidth;              // surface宽度(用于gl视口设置大小)
    private int mSurfaceHeight;             // surface高度(用于gl视口设置大小)
    /**
     * Read and written under the player's monitor (isPlaying, setPlayState, loopInternal), because
     * both the caller thread and the GL thread touch it.
     */
    private PlayState mPlayState = PlayState.Pause;           // 基于timeline间对象状态
    /**
     * 0 loops forever; a positive value is the total number of passes. mLoopIndex counts the
     * passes already finished in the current run.
     */
    private int mLoopCount = 0;        // 循环次数
    private int mLoopIndex = 0;             // 当前循环下标
    /**
     * Seconds of render time gathered since the last progress event; cleared once it reaches 0.16.
     */
    private double mNotifyProgressTime = 0;              // 抛出进度的累计时间
    /**
     * Wall-clock milliseconds of the previous frame, used to compute the dt handed to the native
     * renderer.
     */
    private long mLastRenderTime = 0;                    // 最后一次帧渲染的时间
    /**
     * Native renderer handle, 0 when none exists; created and destroyed only inside mCallback on
     * the GL thread.
     */
    private long mNativeRender = 0L;
    /**
     * 1 takes the video track's duration as the end of playback; any other value takes the whole
     * timeline's duration.
     */
    private int mDurationMode = 1;
    private boolean mAutoRedrawWhenTimelineChanged = true;
    private @NonNull
    AtomicBoolean mSurfaceBindFlag = new AtomicBoolean(false);    // 绑定surface标记，用于放弃未执行的msg消息
    private @Nullable SkyTimeline mTimeline = null;
    private @NonNull
    SkyTimeRange mPlayTimeRange = new SkyTimeRange(0, -1);           // 播放的时间范围
    private @Nullable Handler mHandler = null;
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the player.
     */
    private @NonNull EventHandler mEventHandler = new EventHandler();
    public @Nullable OnPlayerListener onPlayerListener = null;

    public SkyMediaPlayer() {
    }

    // 绑定surface
    private void bindSurface() {
        // Called from both attachTimeline and surfaceChanged; whichever of the two arrives second
        // does the actual binding.
        if (mTimeline == null) {
            SkyLog.error(TAG, "timeline is not initialization");
            return;
        }
        if (mSurface == null) {
            SkyLog.warn(TAG, "surface is empty");
            return;
        }
        // Set before any message is queued; otherwise mCallback would drop the create and redraw
        // messages below.
        mSurfaceBindFlag.set(true);

        // Any running export is paused while the surface is handed to the GL thread and resumed
        // once the messages are queued.
        mTimeline.tryPauseExportTask();     // 尝试暂停现有的导出任务

        mTimeline.getGlThread().setSurface(mSurface);
        // Creation is queued ahead of the redraw, so the redraw finds a renderer in place.
        mHandler.sendEmptyMessage(MSG_CREATE_RENDER);   // 创建播放
        mHandler.sendEmptyMessage(MSG_RENDER_LAST_FRAME);    // 渲染当前帧
        // On a rebind during playback, the tick loop is restarted; the fresh baseline keeps the
        // time spent unbound out of the first dt.
        if (mPlayState == PlayState.Playback) {
            mLastRenderTime = System.currentTimeMillis();
            notifyPlayBack(0);
        }

        mTimeline.resumeCurrentExportTask(); // 恢复暂停的导出任务，如果有的话

        SkyLog.info(TAG, "bindSurface complate");
    }

    // 绘制最后一帧
    // 此方法是放在gl线程中进行调用
    private void handleMsgRenderLastFrame() {
        // Nothing is drawn until MSG_CREATE_RENDER has run; a dt of 0 draws the current time
        // without advancing it.
        if (mNativeRender != 0L) {
            mTimeline.glMakeCurrent();

            // 确保渲染到输出上，而不是离屏目标
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            native_renderFrame(mNativeRender, mSurfaceWidth, mSurfaceHeight, 0);
            mTimeline.glSwapBuffers();
            notifyRenderFrameFinish();
        }
    }

    private boolean isGLThread() {
        // Compares thread ids, so it needs an attached timeline.
        return Thread.currentThread().getId() == mTimeline.getGlThread().getId();
    }

    // 循环播放
    // 此方法是放在gl线程中进行调用
    private void loopInternal() {
        synchronized (this) {
            if (mPlayState == PlayState.Pause)
                return;
        }
        double duration = mDurationMode == 1 ? mTimeline.getVideoDuration() : mTimeline.getDuration();
        double endTime = Math.min(mPlayTimeRange.endTime, duration);
        if (endTime < 0)
            endTime = duration;
        // The 1e-6 margin treats a current time a hair below the end as finished, so
        // floating-point rounding cannot stall playback at the last frame.
        if (mTimeline.getCurrentTime() + 1e-6 >= endTime) {
            // With mLoopCount 3, passes that end at index 0 and 1 wrap around, and the pass ending
            // at index 2 stops, giving three plays in all.
            if (mLoopCount > 0 && mLoopIndex < mLoopCount - 1) {
                // 进入下一次循环
                mLoopIndex++;
                // No auto redraw here, because the render step later in this same tick draws the
                // new position.
                seek(mPlayTimeRange.beginTime, false);
                notifyPlayCompletion();
            } else {
                // The last of a finite number of loops: pause, report final progress and
                // completion, and return without scheduling another tick, which ends the loop.
                if (mLoopCount > 0) {
                    setPlayState(PlayState.Pause);
                    notifyProgressChanged(mTimeline.getCurrentTime(), duration);
                    notifyPlayCompletion();
                    mNotifyProgressTime = 0;
                    return;
                } else {
                    // With a loop count of 0, playback wraps to the range start without end.
                    seek(mPlayTimeRange.beginTime, false);       // 取消自动绘制
                    notifyPlayCompletion();
                }
            }
        }

        final long lastRenderTime = mLastRenderTime;
        long currentTime = System.currentTimeMillis();
        // Milliseconds since the previous frame; it is converted to seconds for the renderer and
        // for the progress accumulator.
        long dt = currentTime - lastRenderTime;
        if (mNativeRender != 0L) {
            mTimeline.glMakeCurrent();
            // 确保渲染到输出上，而不是离屏目标
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            native_renderFrame(mNativeRender, mSurfaceWidth, mSurfaceHeight, dt * 0.001);
            mTimeline.glSwapBuffers();
            notifyRenderFrameFinish();
        }

        /// 累计进度通知时间, dt单位是毫秒
        mNotifyProgressTime += (dt * 0.001);
        // At about 33 ms per frame, four frames add 0.132 s and five add 0.165 s, so progress is
        // reported about every fifth frame.
        if (mNotifyProgressTime >= 0.16) {
            mNotifyProgressTime = 0;
            notifyProgressChanged(mTimeline.getCurrentTime(), duration);
        }
        /// 起点超出时长时回到0
        if (mPlayTimeRange.beginTime > duration)
            mPlayTimeRange.beginTime = 0;

        mLastRenderTime = currentTime;       // 记录上次渲染时间

        /// 安排下一帧
        long delay = System.currentTimeMillis() - currentTime;
        // The time spent rendering is subtracted from the 33 ms period: 10 ms of work schedules
        // the next tick in 23 ms, and 40 ms schedules it at once.
        notifyPlayBack(delay < 33L ? 33L - delay : 0);
    }

    // 通知播放
    private void notifyPlayBack(long delay) {
        synchronized (this) {
            if (mHandler != null) {
                // Removing first keeps a single pending tick, so repeated play or bind calls do
                // not start parallel loops.
                mHandler.removeMessages(MSG_PLAYBACK);
                mHandler.sendEmptyMessageDelayed(MSG_PLAYBACK, delay);
            }
        }
    }

    // 通知播放完成
    private void notifyPlayCompletion() {
        mEventHandler.sendEmptyMessage(PLAYER_EVENT_PLAY_COMPLETE);
    }

    // 通知进度改变
    private void notifyProgressChanged(double currentTime, double duration) {
        Message msg = mEventHandler.obtainMessage();
        msg.what = PLAYER_EVENT_PROGRESS_CHANGED;
        // The doubles are boxed into a Pair that EventHandler unpacks for onPlayProgress.
        msg.obj = new Pair<>(currentTime, duration);
        mEventHandler.sendMessage(msg);
    }

    // 通知一帧渲染完成(渲染到了GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0))
    private void notifyRenderFrameFinish() {
        mEventHandler.sendEmptyMessage(PLAYER_EVENT_RENDER_FINISH);
    }

    // 通知渲染image
    private void notifyRenderLastFrame(boolean force) {
        // A forced request is dropped when a redraw is already queued, so bursts of seeks or
        // timeline changes collapse into one render.
        if (force) {
            if (mHandler.hasMessages(MSG_RENDER_LAST_FRAME))
                return;
        }

        // While playing, the tick loop already draws each frame.
        if (isPlaying())
            return;

        mHandler.sendEmptyMessage(MSG_RENDER_LAST_FRAME);
    }

    /**
     * Maps the state to the integer codes the native side expects: Pause 0, Playback 1.
     */
    private int pauseNativeState(PlayState state) {
        if (state == PlayState.Pause)
            return 0;
        else if (state == PlayState.Playback)
            return 1;
        return 0;
    }

    synchronized private void setPlayState(PlayState state) {
        SkyLog.info(TAG, "setPlayState:" + state);

        // The event and native update happen only on a real change; the Pair holds the old state
        // because it is built before the assignment.
        if (mPlayState != state) {
            Message msg = mEventHandler.obtainMessage();
            msg.what = PLAYER_EVENT_STATE_CHANGED;
            msg.obj = new Pair<>(mPlayState, state);
            mEventHandler.sendMessage(msg);
            mPlayState = state;

            if (mNativeRender != 0L)
                native_renderSetState(mNativeRender, pauseNativeState(state));
        }
    }

    // attach成功后会自动绑定已设置的surface
    public void attachTimeline(@NonNull SkyTimeline timeline, @NonNull OnPlayerListener listener) {
        // A handler exists while attached or while a detach is pending; the retry is posted behind
        // detachTimeline's clearing runnable and proceeds only once mTimeline is null.
        if (mHandler != null) {
            SkyLog.info(TAG, "attachTimeline delay, mHandler.message is not empty");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mTimeline == null)
                        attachTimeline(timeline, listener);
                }
            });
            return;
        }
        mTimeline = timeline;
        onPlayerListener = listener;
        timeline.addListener(this);
        // Every render message is handled on the GL thread's looper by mCallback.
        mHandler = new Handler(mTimeline.getGlThread().getLooper(), mCallback);
        // 如果已经有Surface，直接绑定上
        bindSurface();
        SkyLog.info(TAG, "attachTimeline complate");
    }

    /**
     * 清除待处理的消息并解绑Surface
     */
    public void destroy() {
        SkyLog.info(TAG, "destroy player");
        if (mHandler != null) {
            // Pending messages are cleared first, so the MSG_DESTORY_RENDER that unbindSurface
            // queues next is not removed; a null handler then makes play, pause and the setters
            // skip posting.
            mHandler.removeCallbacksAndMessages(null);
            unbindSurface();
            mHandler = null;
        }
    }

    /**
     * 销毁和SkyTimeline的绑定
     */
    public void detachTimeline() {
        if (mTimeline == null || mHandler == null)
            return;
        // Unbinding first queues MSG_DESTORY_RENDER, so the runnable below runs after the renderer
        // is destroyed and can then clear the fields on the GL thread.
        unbindSurface();
        mTimeline.removeListener(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTimeline = null;
                onPlayerListener = null;
                mHandler = null;
                SkyLog.info(TAG, "detachTimeline complate");
            }
        });
    }

    /**
     * 时间轴内容改变时是否自动重绘
     */
    public boolean getAutoRedrawWhenTimelineChanged() {
        return mAutoRedrawWhenTimelineChanged;
    }

    /**
     * 获取当前时间
     */
    public double getCurrentTime() {
        // Requires an attached timeline.
        return mTimeline.getCurrentTime();
    }

    /**
     * 是否正在播放
     */
    public synchronized boolean isPlaying() {
        return mPlayState == PlayState.Playback;
    }

    /**
     * 暂停
     */
    public void pause() {
        if (mHandler == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (mPlayState == PlayState.Pause)
                        return;
                }
                setPlayState(PlayState.Pause);
            }
        });
    }

    /**
     * 播放
     */
    public void play() {
        if (mHandler == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Resetting the accumulator and baseline keeps time spent paused out of the first
                // frame's dt.
                mNotifyProgressTime = 0f;
                mLastRenderTime = System.currentTimeMillis();
                setPlayState(PlayState.Playback);
            }
        });
        // The tick is queued on the same looper after the state runnable, so loopInternal sees
        // Playback; with no surface bound, bindSurface starts the loop later.
        if (mSurfaceBindFlag.get())
            notifyPlayBack(0);
    }

    /**
     * 渲染当前时间点的图像到Surface
     */
    public void redrawLastFrame() {
        notifyRenderLastFrame(false);
    }

    /**
     * 重置状态到开始位置
     */
    public void reset() {
        // The state is assigned directly rather than through setPlayState, so no state-changed
        // event is sent and the native state is left as it was.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoopIndex = 0;
                mPlayState = PlayState.Pause;
            }
        });
        // Runs at once on the caller's thread, while the loop and state reset wait in the GL
        // queue.
        seek(mPlayTimeRange.beginTime, true);
    }

    /**
     * 设置当前时间并重绘
     */
    public void seek(double time) {
        seek(time, true);
    }

    /**
     * 设置时间轴内容改变时是否自动重绘
     */
    public void setAutoRedrawWhenTimelineChanged(boolean autoRedrawWhenTimelineChanged) {
        mAutoRedrawWhenTimelineChanged = autoRedrawWhenTimelineChanged;
    }

    /**
     * 设置播放时长的依据
     * 1: 以视频轨时长为播放时长；其他: 以时间轴时长为播放时长
     */
    public void setDurationMode(int mode) {
        mDurationMode = mode;
    }

    /**
     * 设置循环
     *
     * @param numberOfLoops 大于0为播放次数；0为一直循环播放
     */
    public void setNumberOfLoops(int numberOfLoops) {
        // Before attach the value is stored directly; after attach it is posted so it changes
        // between ticks, never midway through loopInternal.
        if (mHandler == null) {
            mLoopCount = numberOfLoops;
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoopCount = numberOfLoops;
            }
        });
    }

    /**
     * 设置播放区间,默认情况下为SkyTimeline的整个长度
     */
    public void setPlayRange(SkyTimeRange timeRange) {
        if (mHandler == null) {
            mPlayTimeRange = timeRange;
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayTimeRange = timeRange;
            }
        });
    }

    /**
     * When no timeline is attached yet, bindSurface logs and returns, and attachTimeline performs
     * the binding later.
     */
    public void surfaceChanged(Surface surface, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        mSurface = surface;

        bindSurface();
    }

    public void surfaceDestroyed() {
        // Unbinding happens before the reference is dropped, while the surface is still valid.
        unbindSurface();
        mSurface = null;
    }

    /**
     * Only the viewport size changes; the next rendered frame uses it.
     */
    public void surfaceSizeChanged(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void timelineNeedsDisplay() {
        // Called when the timeline's content changes; the forced redraw collapses repeated change
        // notices into one queued render.
        if (mSurfaceBindFlag.get() && mAutoRedrawWhenTimelineChanged)
            notifyRenderLastFrame(true);
    }

    public void unbindSurface() {
        if (mHandler != null) {
            // Pending ticks and redraws are dropped, and clearing the flag makes mCallback ignore
            // any that slip in later.
            mHandler.removeMessages(MSG_PLAYBACK);
            mHandler.removeMessages(MSG_RENDER_LAST_FRAME);

            mTimeline.tryPauseExportTask();

            mSurfaceBindFlag.set(false);
            mHandler.sendEmptyMessage(MSG_DESTORY_RENDER);
            mTimeline.resumeCurrentExportTask();
        }

        SkyLog.info(TAG, "unbindSurface complate");
    }

    // 此方法可以在非gl线程中进行设置
    public void seek(double time, boolean autoRedraw) {
        if (mTimeline == null)
            return;
        SkyLog.info(TAG, "seek:" + time);

        // The seek happens on the calling thread; only the redraw is queued to the GL thread.
        mTimeline.seekTo(time);
        if (autoRedraw && mSurfaceBindFlag.get())
            notifyRenderLastFrame(true);
    }

    public class EventHandler extends Handler {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Events queued before detachTimeline cleared the listener are dropped.
            if (onPlayerListener == null)
                return;
            switch (msg.what) {
                case PLAYER_EVENT_STATE_CHANGED: {
                    Pair<PlayState, PlayState> state = (Pair<PlayState, PlayState>) msg.obj;
                    onPlayerListener.onPlayStateChanged(SkyMediaPlayer.this, state.first, state.second);
                    break;
                }
                case PLAYER_EVENT_PROGRESS_CHANGED: {
                    Pair<Double, Double> progress = (Pair<Double, Double>) msg.obj;
                    onPlayerListener.onPlayProgress(SkyMediaPlayer.this, progress.first, progress.second);
                    break;
                }
                case PLAYER_EVENT_PLAY_COMPLETE:
                    onPlayerListener.onPlayFinish(SkyMediaPlayer.this);
                    break;
                case PLAYER_EVENT_RENDER_FINISH:
                    onPlayerListener.onRenderFrameFinish(SkyMediaPlayer.this);
                    break;
                default:
                    break;
            }
        }
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Drops every message while unbound, including stale playback ticks, except
            // MSG_DESTORY_RENDER.
            if (!mSurfaceBindFlag.get() && msg.what != MSG_DESTORY_RENDER)
                return false;
            switch (msg.what) {
                case MSG_CREATE_RENDER:
                    // Created only once; later binds reuse it, and it starts in the player's
                    // current state.
                    if (mNativeRender == 0L)
                        mNativeRender = native_createRenderer(mTimeline.getNativeAddress(), kFrameRate, pauseNativeState(mPlayState));
                    SkyLog.debug(TAG, "render created");
                    break;
                case MSG_PLAYBACK:
                    loopInternal();     // 更新帧
                    break;
                case MSG_RENDER_LAST_FRAME:
                    handleMsgRenderLastFrame();
                    break;
                case MSG_DESTORY_RENDER:
                    if (0L != mNativeRender) {
                        native_destoryRenderer(mNativeRender);
                        mNativeRender = 0L;
                    }
                    // The flag is cleared by unbindSurface when this message is queued, so a
                    // rebind that happens before this runs stays bound.
                    SkyLog.debug(TAG, "render destoryed");
                    break;
            }
            return false;
        }
    };

    private native long native_createRenderer(long timeline, double frameRate, int state);

    private native void native_destoryRenderer(long renderer);

    // 渲染一帧
    private native void native_renderFrame(long renderer, int width, int height, double dt);

    /**
     * 设置渲染器的播放状态
     * @param state 0:暂停 1:播放
     */
    private native void native_renderSetState(long renderer, int state);

}
