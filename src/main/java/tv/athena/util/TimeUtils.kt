package tv.athena.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Time units and date formatting.
 */
object TimeUtils {
    @JvmField
    val MINUTES = TimeUnit.MINUTES

    @JvmField
    val HOURS = TimeUnit.HOURS

    @JvmStatic
    fun getSimpleDateFormat(pattern: String): SimpleDateFormat = SimpleDateFormat(pattern, Locale.US)

    @JvmStatic
    fun getHourOf24HClock(millis: Long): Int = calendar(millis).get(Calendar.HOUR_OF_DAY)

    @JvmStatic
    fun getMinute(millis: Long): Int = calendar(millis).get(Calendar.MINUTE)

    /** Formats with a pattern of the words year, mon, day, hour, min and sec, e.g. "year.mon.day". */
    @JvmStatic
    fun getFormatTimeString(millis: Long, pattern: String): String {
        val javaPattern = pattern.replace("year", "yyyy").replace("mon", "MM").replace("day", "dd")
            .replace("hour", "HH").replace("min", "mm").replace("sec", "ss")
        return SimpleDateFormat(javaPattern, Locale.getDefault()).format(Date(millis))
    }

    private fun calendar(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }
}
