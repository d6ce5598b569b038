package tv.athena.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * The state of the active network.
 */
object NetworkUtils {
    @Suppress("DEPRECATION")
    private fun activeNetwork(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

    @JvmStatic
    fun isConnected(context: Context): Boolean = activeNetwork(context)?.isConnected == true

    /** "wifi", "mobile" and so on, or "none" when there is no network. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getNetworkName(context: Context): String {
        val info = activeNetwork(context)
        val name: String? = info?.typeName
        return if (info?.isConnected == true && name != null) name.lowercase() else "none"
    }
}
