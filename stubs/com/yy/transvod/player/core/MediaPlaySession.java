package com.yy.transvod.player.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import com.yy.transvod.player.DataSource;
import com.yy.transvod.player.PlayerOptions;
import com.yy.transvod.player.VodPlayer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the transvod native play session (the VOD engine can't be had here). It reads a
 * local MP4 file's header for its duration (mvhd) and picture size (tkhd), then "plays" it on a
 * clock from the source's start second: it reports states (1 idle, 3 loading, 4 playing, 5 paused, 6 ended), duration (5002),
 * size (5015), first frame (5102), the position every 100 ms (5003), the end of each loop (5017)
 * and errors (5010) as the engine's messages, without decoding any frame.
 */
public class MediaPlaySession {
    private static final AtomicInteger sNextUid = new AtomicInteger(1);
    private static final long TICK_MS = 100;

    public interface OnMediaSessionMessageListener {
        void onMediaSessionMessage(Message msg);
    }

    private final int mUid = sNextUid.getAndIncrement();
    private final ScheduledExecutorService mClock = Executors.newSingleThreadScheduledExecutor();
    private OnMediaSessionMessageListener mListener;
    private DataSource mSource;
    private ScheduledFuture<?> mTicker;
    private volatile int mState = 1;
    private long mDurationMs;
    private int mWidth;
    private int mHeight;
    private long mPositionMs;
    private int mLoops = 1;
    private int mLoopIndex;
    private int mVolume = 100;

    public MediaPlaySession(PlayerOptions options) {
    }

    public void setOnMediaSessionMessageListener(OnMediaSessionMessageListener listener) {
        mListener = listener;
    }

    public void setup(Context context, Object view) {
    }

    public int getUid() {
        return mUid;
    }

    public int getCurrentState() {
        return mState;
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        OnMediaSessionMessageListener listener = mListener;
        if (listener != null) {
            listener.onMediaSessionMessage(Message.obtain(null, what, arg1, arg2, obj));
        }
    }

    private void setState(int state) {
        mState = state;
        send(5000, state, 0, null);
    }

    public void setDataSource(DataSource source) {
        mClock.execute(() -> {
            stopTicker();
            mSource = source;
            mPositionMs = 0;
            mLoopIndex = 0;
            mDurationMs = 0;
            setState(1);
        });
    }

    public int start() {
        mClock.execute(() -> {
            if (mSource == null) {
                send(5010, -1, 0, "no data source");
                return;
            }
            if (mDurationMs == 0) {
                setState(3);
                try {
                    readHeader(mSource.getUrl());
                } catch (IOException e) {
                    send(5010, -2, 0, e.getMessage());
                    setState(7);
                    return;
                }
                mPositionMs = Math.min(mSource.getStartSeconds() * 1000L, mDurationMs);
                send(5002, (int) mDurationMs, 0, null);
                send(5005, (int) new java.io.File(mSource.getUrl()).length(), 0, null);
                send(5004, (int) mDurationMs, 0, null);
                send(5015, mWidth, mHeight, null);
                send(5102, mWidth, mHeight, 0L);
                send(5003, (int) mPositionMs, 0, null);
            }
            setState(4);
            startTicker();
        });
        return 0;
    }

    private void startTicker() {
        stopTicker();
        mTicker = mClock.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    private void stopTicker() {
        if (mTicker != null) {
            mTicker.cancel(false);
            mTicker = null;
        }
    }

    private void tick() {
        mPositionMs = Math.min(mDurationMs, mPositionMs + TICK_MS);
        send(5003, (int) mPositionMs, 0, null);
        if (mPositionMs >= mDurationMs) {
            send(5017, (int) mPositionMs, (int) mDurationMs, null);
            mLoopIndex++;
            if (mLoops <= 0 || mLoopIndex < mLoops) {
                mPositionMs = 0;
            } else {
                stopTicker();
                setState(6);
            }
        }
    }

    public void pause() {
        mClock.execute(() -> {
            if (mState == 4) {
                stopTicker();
                setState(5);
            }
        });
    }

    public void resume() {
        mClock.execute(() -> {
            if (mState == 5) {
                setState(4);
                startTicker();
            }
        });
    }

    public void pausePlayWithAudio() {
    }

    public void pausePlayWithVideo() {
    }

    public void resumePlayWithAudio() {
    }

    public void resumePlayWithVideo() {
    }

    public void stop() {
        mClock.execute(() -> {
            stopTicker();
            mPositionMs = 0;
            setState(1);
        });
    }

    public void release() {
        mListener = null;
        mClock.shutdownNow();
    }

    public void resetSeekTime() {
    }

    public void seekTo(long positionMs) {
        mClock.execute(() -> {
            mPositionMs = Math.max(0, Math.min(positionMs, mDurationMs));
            send(5003, (int) mPositionMs, 0, null);
        });
    }

    /** There is no decoded frame here: the shot is a black picture of the video's size. */
    public void screenShot(Executor executor, VodPlayer.VodPlayerScreenShotCallback callback) {
        mClock.execute(() -> {
            Bitmap shot = mWidth > 0 && mHeight > 0 ? Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888) : null;
            executor.execute(() -> callback.onScreenShot(shot));
        });
    }

    public void setDisplayMode(int mode) {
    }

    public void setIsSpecialMp4WithAlpha(boolean special) {
    }

    /** How many times to play; 0 or less loops for ever. */
    public void setNumberOfLoops(int loops) {
        mClock.execute(() -> mLoops = loops);
    }

    public void setOrientationMode(int mode) {
    }

    public void setRotateMode(int mode) {
    }

    public void setVideoExtrasInfoEnable(boolean enable) {
    }

    public void setVolume(int volume) {
        mVolume = volume;
    }

    /** Reads duration (mvhd) and the first sized track's width and height (tkhd) of an MP4. */
    private void readHeader(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            if (!scan(file, 0, file.length()) || mDurationMs <= 0) {
                throw new IOException("not a playable mp4: " + path);
            }
        }
    }

    private boolean scan(RandomAccessFile file, long start, long end) throws IOException {
        boolean found = false;
        long pos = start;
        while (pos + 8 <= end) {
            file.seek(pos);
            long size = file.readInt() & 0xffffffffL;
            String type = readType(file);
            if (size < 8) {
                return found;
            }
            if (type.equals("moov") || type.equals("trak")) {
                found |= scan(file, pos + 8, pos + size);
            } else if (type.equals("mvhd")) {
                int version = file.readUnsignedByte();
                file.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = file.readInt() & 0xffffffffL;
                long duration = version == 1 ? file.readLong() : file.readInt() & 0xffffffffL;
                mDurationMs = timescale > 0 ? duration * 1000 / timescale : 0;
                found = true;
            } else if (type.equals("tkhd") && mWidth == 0) {
                file.seek(pos + size - 8);
                mWidth = file.readInt() >>> 16;
                mHeight = file.readInt() >>> 16;
            }
            pos += size;
        }
        return found;
    }

    private static String readType(RandomAccessFile file) throws IOException {
        byte[] type = new byte[4];
        file.readFully(type);
        return new String(type, java.nio.charset.StandardCharsets.US_ASCII);
    }
}
