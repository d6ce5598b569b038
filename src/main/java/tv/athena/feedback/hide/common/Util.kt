/*
 * Reads the country code of the app's first locale, using the locale list on Android N and later
 * and the single legacy locale before it, and returns an empty string if the lookup throws.
 */
package tv.athena.feedback.hide.common

import android.os.Build
import java.util.Locale
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

object Util {

    fun getSysCountry(): String {
        return try {
            val country = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                RuntimeInfo.sAppContext.resources.configuration.locales.get(0).country
            } else {
                RuntimeInfo.sAppContext.resources.configuration.locale.country
            }
            KLog.i("FeedbackData.Builder", "country=$country")
            country
        } catch (e: Exception) {
            KLog.w("FeedbackData.Builder", e.message ?: "")
            ""
        }
    }
}
