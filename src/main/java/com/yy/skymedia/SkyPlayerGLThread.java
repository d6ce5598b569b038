/*
 * A HandlerThread that owns one EGL context and one window surface, with all work done on its own
 * looper. start must run first, because it creates the handler. init then blocks the caller for up
 * to one second while MSG_INIT builds the EGL core. setSurface queues surface changes that build
 * the WindowSurface on first use and later recreate it or detach it when given null.
 */
package com.yy.skymedia;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.skymedia.glcore.WindowSurface;
import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.glcore.core.EglCoreFactory;

// 播放器专用GLThread
class SkyPlayerGLThread extends HandlerThread
        implements Handler.Callback {
    private final static int MSG_INIT = 1;
    private final static int MSG_UPDATE_SURFACE = 2;
    private EglCore mEglCore;
    private @Nullable WindowSurface mWindowSurface = null;
    private @Nullable Handler mHandler = null;
    /**
     * Monitor for the init handshake between init and initInternal.
     */
    private Object mInitReady = new Object();

    public SkyPlayerGLThread(String name) {
        super(name);
    }

    private void initInternal() {
        mEglCore = EglCoreFactory.createEGL();
        // The caller holds this monitor from sending MSG_INIT until wait releases it, so this
        // notify cannot fire before the wait begins.
        synchronized (mInitReady) {
            mInitReady.notify();
        }
    }

    private void updateSurface(Object surface) {
        // Built once on the first update and reused by every later surface change.
        if (mWindowSurface == null) {
            mWindowSurface = new WindowSurface(surface, mEglCore);
            SkyLog.info("SkyPlayerGLThread", "create WindowSurface"+ mWindowSurface);
        }
        if (surface == null) {
            mWindowSurface.releaseEglSurface(false);
            mWindowSurface.makeNoSurface();
        } else {
            mWindowSurface.reCreate(surface);
        }
    }

    public EglCore getGlContext() {
        return mEglCore;
    }

    public WindowSurface getWindowSurface() {
        return mWindowSurface;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_INIT:
                initInternal();
                break;
            case MSG_UPDATE_SURFACE:
                updateSurface(msg.obj);
        }
        // Returning true marks the message as handled.
        return true;
    }

    public void init() {
        synchronized (mInitReady) {
            Message message = mHandler.obtainMessage();
            message.what = MSG_INIT;
            mHandler.sendMessage(message);
            try {
                // Returns after one second even if MSG_INIT has not run yet, in which case
                // getGlContext still returns null.
                mInitReady.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the calling thread; nulling the fields makes a second call do nothing.
     */
    public void release() {
        if (mWindowSurface != null) {
            mWindowSurface.releaseEglSurface(false);
            mWindowSurface.makeNoSurface();
            mWindowSurface = null;
        }

        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }

    public void setSurface(Surface surface) {
        Message message = Message.obtain();
        message.what = MSG_UPDATE_SURFACE;
        message.obj = surface;
        mHandler.sendMessage(message);
    }

    @Override
    public synchronized void start() {
        super.start();
        // getLooper blocks until the thread's looper exists, so the handler is ready before start
        // returns; init and setSurface need it.
        mHandler = new Handler(getLooper(), this);
    }
}
