package app.target

import android.graphics.drawable.Drawable
import androidx.annotation.MainThread

/**
 * Image-load callbacks, all on the main thread. The start and failure callbacks may receive a null
 * drawable.
 */
interface DrawableCallback {
    class Placeholder

    /**
     * Called if the load has finished successfully.
     *
     * @param drawable The loaded [Drawable].
     */
    @MainThread
    fun onResourceReady(drawable: Drawable)

    /**
     * @param drawable The placeholder [Drawable].
     */
    @MainThread
    fun onLoadStarted(drawable: Drawable?)

    /**
     * @param drawable The error [Drawable].
     */
    @MainThread
    fun onLoadFailed(drawable: Drawable?)
}
