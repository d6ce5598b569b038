package display

import android.content.Context
import android.content.res.Resources

object DisplayUtil {
    /** dp to px with the context's density (the system's when there is no context). */
    fun dip2px(context: Context?, dp: Float): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }
}
