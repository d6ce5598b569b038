/*
 * Shows toasts on the application context from RuntimeInfo, created through ToastCompat. The
 * overloads differ in whether the text is a string resource or a String, and in whether the caller
 * also sets the duration or the gravity and offsets. Anything left unset defaults to LENGTH_LONG,
 * centred with zero offsets. Overloads without gravity go through getDefaultToast and then replace
 * its duration. Overloads with gravity call makeText directly. Every call creates and shows a new
 * toast.
 */
package tv.athena.util.toast

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import kotlin.jvm.JvmStatic
import tv.athena.util.RuntimeInfo

object ToastUtil {
    /**
     * The getter runs on every access, so the context is fetched from RuntimeInfo each time rather
     * than cached.
     */
    private val sApplication: Context
        private get() = RuntimeInfo.getSAppContext()

    private fun getDefaultToast(message: String): Toast {
        val toast = ToastCompat.makeText(sApplication, message, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        return toast
    }

    private fun getDefaultToast(res: Int): Toast {
        // The resource is resolved here so that both text forms share the same centred, long
        // default.
        val string = sApplication.getString(res)
        return getDefaultToast(string)
    }

    @JvmStatic
    fun showToast(stringId: Int) {
        val toast = getDefaultToast(stringId)
        toast.show()
    }

    @JvmStatic
    fun showToast(message: String) {
        val toast = getDefaultToast(message)
        toast.show()
    }

    /**
     * 二个参数
     */
    @JvmStatic
    fun showToast(stringId: Int, duration: Int) {
        val toast = getDefaultToast(stringId)
        // The duration is set after creation, replacing the LENGTH_LONG default that
        // getDefaultToast applied.
        toast.duration = duration
        toast.show()
    }

    @JvmStatic
    fun showToast(message: String, duration: Int) {
        val toast = getDefaultToast(message)
        toast.duration = duration
        toast.show()
    }

    /**
     * resource type
     */
    @JvmStatic
    fun showToast(res: Int, gravity: Int, xOffset: Int, yOffset: Int) {
        // makeText resolves the resource id itself, and the caller's gravity and offsets replace
        // the centred default.
        val toast = ToastCompat.makeText(sApplication, res, Toast.LENGTH_LONG)
        toast.setGravity(gravity, xOffset, yOffset)
        toast.show()
    }

    @JvmStatic
    fun showToast(res: Int, gravity: Int, xOffset: Int, yOffset: Int, duration: Int) {
        val toast = ToastCompat.makeText(sApplication, res, duration)
        toast.setGravity(gravity, xOffset, yOffset)
        toast.show()
    }

    @JvmStatic
    fun showToast(message: String, gravity: Int, xOffset: Int, yOffset: Int) {
        val toast = ToastCompat.makeText(sApplication, message, Toast.LENGTH_LONG)
        toast.setGravity(gravity, xOffset, yOffset)
        toast.show()
    }

    @JvmStatic
    fun showToast(message: String, gravity: Int, xOffset: Int, yOffset: Int, duration: Int) {
        val toast = ToastCompat.makeText(sApplication, message, duration)
        toast.setGravity(gravity, xOffset, yOffset)
        toast.show()
    }
}
