/*
 * Holds a context, a width and a height in public fields and exposes them through the ViewSize
 * getters; callers set the fields directly before reading them.
 */
package app.player2;

import android.content.Context;

import java.util.concurrent.atomic.AtomicLong;

public class PlayerViewState implements ViewSize {
    public Context context;
    public int width;
    public int height;

    static {
        new AtomicLong(100000L);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
