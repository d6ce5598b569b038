package listener

import android.view.View

/** Clicks on a video view's play button, error view and picture. */
interface ViewAction {
    fun onPlayClick(v: View?)
    fun onErrorClick(v: View?)
    fun onSurfaceClick(v: View?)
}
