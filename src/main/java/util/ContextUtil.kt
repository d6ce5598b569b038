package util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ContextUtil {
    /** The activity a context belongs to, unwrapping ContextWrappers; null for other contexts. */
    fun getActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
