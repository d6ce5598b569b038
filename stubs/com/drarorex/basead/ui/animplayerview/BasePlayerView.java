// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its ad video player, a
// RelativeLayout that plays the offer's video with the platform MediaPlayer on a TextureView and tells
// its listener of the start, progress (every 200 ms, and at 25, 50 and 75 %), pause, resume, end and
// errors. The SDK's end card, replay button and video tracking are not rebuilt.
package com.drarorex.basead.ui.animplayerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drarorex.basead.error.ErrorCode;
import com.drarorex.basead.error.ErrorInfo;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;

import java.io.IOException;
import java.util.List;

public class BasePlayerView extends RelativeLayout {
    private static final long PROGRESS_MILLIS = 200;

    protected String resourceUrl;
    protected PlayerListener listener;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean started;
    private boolean completed;
    private boolean mute;
    private int lastQuarter;
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            reportProgress(getCurrentPosition());
            postDelayed(this, PROGRESS_MILLIS);
        }
    };

    public BasePlayerView(Context context) {
        super(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Prepares the offer's video; it plays from start(). */
    public void init(DataInfo offer, AdConfig config, boolean mute, List<Bitmap> bitmaps) {
        this.mute = mute;
        resourceUrl = offer != null ? offer.videoUrl : null;
        if (TextUtils.isEmpty(resourceUrl)) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(new Surface(surface));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        addView(textureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) {
                    listener.onVideoLoaded();
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                removeCallbacks(progressTick);
                completed = true;
                // Quarters the last tick did not reach are told before the end.
                reportProgress(getVideoLength());
                if (listener != null) {
                    listener.onVideoPlayEnd();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                removeCallbacks(progressTick);
                if (listener != null) {
                    listener.onVideoError(ErrorCode.get(String.valueOf(what), "Video play error: " + extra));
                }
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(resourceUrl);
            setMute(mute);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                listener.onVideoError(ErrorCode.get("-1", "Video load error: " + e.getMessage()));
            }
        }
    }

    public boolean hasVideo() {
        return mediaPlayer != null;
    }

    /** Plays, or resumes; before the video is prepared it plays once it is. */
    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        startWhenPrepared = false;
        if (mediaPlayer.isPlaying()) {
            return;
        }
        completed = false;
        mediaPlayer.start();
        removeCallbacks(progressTick);
        post(progressTick);
        if (listener != null) {
            if (!started) {
                started = true;
                listener.onVideoPlayStart();
            } else {
                listener.onVideoResume();
            }
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
            removeCallbacks(progressTick);
            if (listener != null) {
                listener.onVideoPause();
            }
        }
    }

    public void stop() {
        startWhenPrepared = false;
        removeCallbacks(progressTick);
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    /** Plays the video again from its start, told as a new start. */
    public void rePlayVideo() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(0);
            started = false;
            lastQuarter = 0;
            start();
        }
    }

    public void release() {
        removeCallbacks(progressTick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public boolean isPlayCompletion() {
        return completed;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getVideoLength() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public boolean isMute() {
        return mute;
    }

    /** The SDK's deferred release is not rebuilt: release() always releases at once. */
    public void setNeedInterruptRelease(boolean needInterruptRelease) {
    }

    private void reportProgress(long position) {
        if (listener == null) {
            return;
        }
        listener.onVideoProgress(position);
        long length = getVideoLength();
        if (length <= 0) {
            return;
        }
        for (int quarter = 25; quarter <= 75; quarter += 25) {
            if (lastQuarter < quarter && position * 100 >= length * quarter) {
                lastQuarter = quarter;
                listener.onVideoProgressPercent(quarter);
            }
        }
    }

    public interface PlayerListener {
        void onVideoPlayStart();

        void onVideoLoaded();

        void onVideoReplay(int btnPosition);

        void onVideoPlayEnd();

        void onVideoPause();

        void onVideoResume();

        void onVideoTrack();

        void onVideoEndCard(long currentPosition);

        void onVideoProgress(long currentPosition);

        void onVideoError(ErrorInfo error);

        void onVideoProgressPercent(int progress);
    }
}
