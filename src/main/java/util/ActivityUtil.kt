package util

import android.app.Activity

object ActivityUtil {
    /** Neither finishing nor destroyed. */
    fun isAlive(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed
}
