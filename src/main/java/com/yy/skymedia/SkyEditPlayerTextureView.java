/*
 * A TextureView that owns a SkyMediaPlayer and feeds it its surface. The view registers itself as
 * its own SurfaceTextureListener and hands each new SurfaceTexture, size change and destruction to
 * the player. Control methods forward to the player. attachTimeline installs mOnPlayerListener,
 * which turns player events into calls on the public listener fields with this view as the source.
 * onPause pauses only a playing player and records that, so onResume restarts only what onPause
 * stopped.
 */
package com.yy.skymedia;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

/**
 * 编辑版的播放器surface
 */
public class SkyEditPlayerTextureView extends TextureView
        implements TextureView.SurfaceTextureListener, SkyAppStateListener {
    private final static String TAG = SkyEditPlayerTextureView.class.getSimpleName();

    public SkyEditPlayerTextureView(Context context) {
        this(context, null);
    }

    public SkyEditPlayerTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here. Registering the listener is what routes
     * surface events to the player.
     */
    public SkyEditPlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    /**
     * This constructor does not chain to the others, so it registers the listener itself.
     */
    public SkyEditPlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSurfaceTextureListener(this);
    }

    /**
     * Restarts only if onPause did the pausing. If the user paused before the app went to the
     * background, the flag stays false and playback stays paused.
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
        // Only a playing player is paused and flagged, so the next onResume restarts it.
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
        // Passing mOnPlayerListener here is what connects player events to the public listener
        // fields.
        mPlayer.attachTimeline(timeLine, mOnPlayerListener);
    }

    /**
     * 播放器与时间线解关联
     */
    public void detachTimeline() {
        mPlayer.detachTimeline();
    }

    /**
     * After this, mPlayer is null. onResume, onPause and the surface callbacks test for null and
     * then do nothing.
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
     * These are null by default. An event whose listener field is null is dropped.
     */
    public SkyPlayerListener.OnProgressListener onProgressListener = null;
    public SkyPlayerListener.OnPlayStateListener onPlayStateListener = null;
    public SkyPlayerListener.OnCompletionListener onCompletionListener = null;

    private SkyMediaPlayer mPlayer = new SkyMediaPlayer();
    private boolean mIsPausedForBackground = false;
    /**
     * Adapts player events to this view's listeners, using this view instead of the player as the
     * source.
     */
    private SkyMediaPlayer.OnPlayerListener mOnPlayerListener = new SkyMediaPlayer.OnPlayerListener() {
        @Override
        public void onPlayFinish(SkyMediaPlayer player) {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(SkyEditPlayerTextureView.this);
            }
        }

        @Override
        public void onPlayProgress(SkyMediaPlayer player, double time, double remain) {
            if (onProgressListener != null) {
                onProgressListener.onProgress(time, remain);
            }
        }

        // Frame-render events are not forwarded.
        @Override
        public void onRenderFrameFinish(SkyMediaPlayer player) {
        }

        @Override
        public void onPlayStateChanged(SkyMediaPlayer player, SkyMediaPlayer.PlayState oldState, SkyMediaPlayer.PlayState playState) {
            if (onPlayStateListener != null) {
                // Folds player states into two: Playback stays Playback, and every other state
                // becomes Pause.
                SkyPlayerListener.PlayState state = SkyPlayerListener.PlayState.Pause;
                switch (playState) {
                    case Playback:
                        state = SkyPlayerListener.PlayState.Playback;
                        break;
                }
                onPlayStateListener.onPlayStateChanged(SkyEditPlayerTextureView.this, state);
            }
        }
    };

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        SkyLog.info(TAG, "onSurfaceTextureAvailable");
        if (surfaceTexture != null) {
            // Wraps the SurfaceTexture in a Surface and passes it to the player along with the
            // initial size.
            Surface surface = new Surface(surfaceTexture);
            if (mPlayer != null) {
                mPlayer.surfaceChanged(surface, width, height);
            }

        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        SkyLog.info(TAG, "onSurfaceTextureSizeChanged, " + width + ", " + height);
        // Only the new size goes to the player; the Surface from onSurfaceTextureAvailable stays
        // in use.
        if (mPlayer != null) {
            mPlayer.surfaceSizeChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player drops the surface before the texture is released.
        if (mPlayer != null) {
            mPlayer.surfaceDestroyed();
        }
        // Returning true lets TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
