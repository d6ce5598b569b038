/*
 * A SurfaceView variant of the editing player view. It loads the skycore library itself and
 * registers as a SurfaceHolder callback. surfaceCreated stores the holder. surfaceChanged passes
 * that holder's Surface and size to the SkyMediaPlayer. surfaceDestroyed tells the player, then
 * clears the holder. Each holder event is then passed on to an optional OnSurfaceHolderCallback.
 * Player events reach the view's own listener interfaces through mOnPlayerListener once
 * attachTimeline is called. Pause and resume follow the same flag rule as onPause and onResume.
 */
package com.yy.skymedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

/**
 * 编辑版的播放器surface
 */
public class SkyEditPlayerView extends SurfaceView
        implements SurfaceHolder.Callback, SkyAppStateListener {
    private final static String TAG = SkyEditPlayerView.class.getSimpleName();

    static {
        // Loads the native library named skycore when this class is first used.
        System.loadLibrary("skycore");
    }

    public SkyEditPlayerView(Context context) {
        this(context, null);
    }

    public SkyEditPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Adding the holder callback is what sends surface events to the player. The shorter
     * constructors chain here.
     */
    public SkyEditPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * This constructor does not chain, so it adds the callback itself.
     */
    public SkyEditPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Restarts only if onPause paused the player, so a player the user paused stays paused.
     */
    @Override
    public void onResume() {
        if (mPlayer != null && mIsPausedForBackground) {
            mPlayer.play();
            mIsPausedForBackground = false;
        }
    }

    @Override
    public void onPause() {
        // The flag is set only when a playing player is paused.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mIsPausedForBackground = true;
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * 暂停播放
     */
    public void pause() {
        mPlayer.pause();
    }

    /**
     * 开始播放
     */
    public void play() {
        mPlayer.play();
    }

    /**
     * 重置播放器
     */
    public void reset() {
        mPlayer.reset();
    }

    /**
     * 跳转到某个时刻
     * @param startTime 起始时间
     */
    public void seek(double startTime) {
        // Defaults to keeping the last frame on screen.
        seek(startTime, true);
    }

    /**
     * 跳转到某个时刻
     * @param startTime 起始时间
     * @param needLastFrame 是否画面需要停留当前一帧
     */
    public void seek(double startTime, boolean needLastFrame) {
        mPlayer.seek(startTime, needLastFrame);
    }

    /**
     * 播放器关联一个需要播放的区间
     * @param range 可播放的区间
     */
    public void setPlayRange(@NonNull SkyTimeRange range) {
        mPlayer.setPlayRange(range);
    }

    /**
     * 设置播放器播放次数
     * @param nloop 播放次数
     */
    public void setNumberOfLoops(int nloop) {
        mPlayer.setNumberOfLoops(nloop);
    }

    /**
     * 将播放器与时间线关联
     * @param timeLine 需要播放的时间线
     */
    public void attachTimeline(@NonNull SkyTimeline timeLine) {
        // mOnPlayerListener is passed here so player events reach the public listener fields.
        mPlayer.attachTimeline(timeLine, mOnPlayerListener);
    }

    /**
     * 播放器与时间线解关联
     */
    public void detachTimeline() {
        mPlayer.detachTimeline();
    }

    /**
     * After this, mPlayer is null. The lifecycle and surface callbacks test for that and skip the
     * player.
     */
    public void destroy() {
        mPlayer.destroy();
        mPlayer = null;
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * 获取当前的播放时间
     */
    public double getCurrentTime() {
        return mPlayer.getCurrentTime();
    }

    /**
     * These are null by default. A null field means that event is dropped.
     */
    public OnProgressListener onProgressListener = null;
    public OnPlayStateListener onPlayStateListener = null;
    public OnCompletionListener onCompletionListener = null;
    /**
     * An optional hook that receives each holder event after the view's own handling.
     */
    public OnSurfaceHolderCallback onSurfaceHolderCallback = null;

    private SkyMediaPlayer mPlayer = new SkyMediaPlayer();
    private SurfaceHolder mSurfaceHolder = null;
    private boolean mIsPausedForBackground = false;
    private SkyMediaPlayer.OnPlayerListener mOnPlayerListener = new SkyMediaPlayer.OnPlayerListener() {
        @Override
        public void onPlayFinish(SkyMediaPlayer player) {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(SkyEditPlayerView.this);
            }
        }

        @Override
        public void onPlayProgress(SkyMediaPlayer player, double time, double remain) {
            if (onProgressListener != null) {
                onProgressListener.onProgress(time, remain);
            }
        }

        @Override
        public void onRenderFrameFinish(SkyMediaPlayer player) {
        }

        @Override
        public void onPlayStateChanged(SkyMediaPlayer player, SkyMediaPlayer.PlayState oldState, SkyMediaPlayer.PlayState playState) {
            if (onPlayStateListener != null) {
                // Player states map to the view's two states: Playback stays Playback, and any
                // other state becomes Pause.
                PlayState state = PlayState.Pause;
                switch (playState) {
                    case Playback:
                        state = PlayState.Playback;
                        break;
                }
                onPlayStateListener.onPlayStateChanged(SkyEditPlayerView.this, state);
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        SkyLog.info(TAG, "surfaceCreated");
        // Stored so surfaceChanged can get the Surface. It stays set until surfaceDestroyed.
        mSurfaceHolder = surfaceHolder;
        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceCreated(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        SkyLog.info(TAG, "surfaceChanged");
        // The Surface is passed only between surfaceCreated and surfaceDestroyed. By the
        // SurfaceHolder.Callback signature, i is the pixel format and i1 and i2 are the width and
        // height, so the player gets the width and height.
        if (mSurfaceHolder != null) {
            Surface surface = mSurfaceHolder.getSurface();
            if (mPlayer != null) {
                mPlayer.surfaceChanged(surface, i1, i2);
            }
        }

        // The hook runs after the player already has the new surface.
        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceChanged(surfaceHolder, i, i1, i2);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        SkyLog.info(TAG, "surfaceDestroyed");
        // The player releases the surface first, then the hook runs. The holder is cleared last,
        // so a later surfaceChanged without surfaceCreated skips the player.
        if (mPlayer != null) {
            mPlayer.surfaceDestroyed();
        }

        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceDestroyed(surfaceHolder);
        }

        mSurfaceHolder = null;
    }

    /**
     * The second argument receives the remain value from onPlayProgress.
     */
    public interface OnProgressListener{
        void onProgress(double currentTime, double totalTime);
    }

    /**
     * Every player state other than Playback is reported as Pause.
     */
    public enum PlayState {
        Pause, //暂停
        Playback, // 播放
    }

    public interface OnPlayStateListener {
        void onPlayStateChanged(SkyEditPlayerView playerView, PlayState state);
    }

    public interface OnCompletionListener {
        void onCompletion(SkyEditPlayerView playerView);
    }

    /**
     * Mirrors SurfaceHolder.Callback with the same arguments, called after the view has handled
     * each event.
     */
    public interface OnSurfaceHolderCallback {
        void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2);
        void surfaceCreated(SurfaceHolder surfaceHolder);
        void surfaceDestroyed(SurfaceHolder surfaceHolder);
    }
}
