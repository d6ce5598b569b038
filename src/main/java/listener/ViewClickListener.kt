package listener

import android.view.View

/** Clicks on a player's toggle, play and extra controls. */
interface ViewClickListener {
    fun onToggleClick(v: View)
    fun onPlayClick(v: View)
    fun onExtraClick(v: View)
}
