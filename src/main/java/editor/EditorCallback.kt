package editor

import android.app.Activity
import com.dralavo.davinci.ActivityCallback
import tv.athena.klog.api.KLog

/**
 * The editor screens' activity events (DavinciOption.callbackClass), written to the app's log.
 */
class EditorCallback : ActivityCallback {

    override fun onActivityEnter(activity: Activity) {
        KLog.i(TAG, "enter ${activity.javaClass.simpleName}")
    }

    override fun onActivityExit(activity: Activity) {
        KLog.i(TAG, "exit ${activity.javaClass.simpleName}")
    }

    override fun onActivityRelease(activity: Activity) {
        KLog.i(TAG, "release ${activity.javaClass.simpleName}")
    }

    companion object {
        private const val TAG = "EditorCallback"
    }
}
