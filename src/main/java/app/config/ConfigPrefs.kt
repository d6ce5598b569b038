/*
 * Stores and reads the last fetch time in a private SharedPreferences file that init opens once.
 */
package app.config

import android.content.Context
import android.content.SharedPreferences

object ConfigPrefs {
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE)
        }
    }

    fun setLastFetchTime(value: Long) {
        prefs?.edit()?.putLong("last_fetch_time", value)?.apply()
    }

    fun getLastFetchTime(): Long {
        // Yields 0 before init has run or when no time was ever saved.
        val value = prefs?.getLong("last_fetch_time", 0L) ?: 0L
        return value
    }
}
