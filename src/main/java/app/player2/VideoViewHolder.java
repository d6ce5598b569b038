/*
 * Combines the SurfaceHolder callbacks and ViewSize with an initialisation method that takes a
 * Context.
 */
package app.player2;

import android.content.Context;
import android.view.SurfaceHolder;

public interface VideoViewHolder extends SurfaceHolder.Callback, ViewSize {
    void initVideoView( Context context);
}
