/*
 * Shows and hides the soft keyboard through the system InputMethodManager. Each call targets
 * either a given view or the activity's currently focused view. Failing that, it does nothing.
 * Showing needs a view to receive input, while hiding needs the view's window token.
 */
package tv.athena.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import kotlin.jvm.JvmStatic

import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.heavy

object ImeUtil {
    @JvmStatic
    fun hideIME(activity: Activity) {
        // Does nothing when no view has focus, since there is no window token to hide from.
        activity.currentFocus?.let {
            hideIME(activity, it)
        }
    }

    @JvmStatic
    fun showIME(activity: Activity, view: View?) {
        // Falls back to the focused view; if both are null, returns without showing anything.
        val focusView = view ?: activity.currentFocus ?: return
        val imm: InputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Always requests SHOW_FORCED; the three-argument overload below lets callers choose the
        // flags.
        imm.showSoftInput(focusView, InputMethodManager.SHOW_FORCED)
    }

    /**
     * Wraps showIME in a CoroutinesTask set to run on the UI dispatcher after delayMills
     * milliseconds.
     */
    @JvmStatic
    fun showIMEDelay(activity: Activity, view: View, delayMills: Long) {
        (heavy { showIME(activity, view) }
            .runOn(CoroutinesTask.UI)
            .runDelay(delayMills))
    }

    /**
     *  隐藏键盘
     *  Context 至少需要得到 view 对应的 Activity 的 Context
     */
    @JvmStatic
    fun hideIME(context: Context?, view: View?) {
        // Null context or view makes this a silent no-op.
        if (context == null || view == null) {
            return
        }
        val imm:InputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // Flags 0 adds no extra hide conditions; the token ties the request to the view's window.
        imm.hideSoftInputFromWindow(
            view.windowToken,
            0
        )
    }

    @JvmStatic
    fun showIME(activity: Activity, view: View?, flags: Int) {
        val focusView = view ?: activity.currentFocus ?: return
        val imm: InputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(focusView, flags)
    }
}
