package com.yy.webgame.ar;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for the AR mini-game renderer (a game engine, not to be had here). It draws nothing;
 * it takes the view size and the touches and reports each as a game event to the callback.
 */
public class QuaneFenRenderer {
    private IARGameRendererCallback mCallback;
    private boolean mRunning;

    public void init(Context context, IARGameRendererCallback callback) {
        mCallback = callback;
        mRunning = true;
    }

    private void report(String event) {
        if (mCallback != null) {
            mCallback.onGameEvent(event);
        }
    }

    public void viewSizeChanged(int width, int height) {
        report("size " + width + "x" + height);
    }

    public boolean touchEvent(MotionEvent event) {
        if (!mRunning) {
            return false;
        }
        report("touch " + event.getActionMasked() + " " + (int) event.getX() + "," + (int) event.getY());
        return true;
    }

    public void destroy() {
        mRunning = false;
        mCallback = null;
    }
}
