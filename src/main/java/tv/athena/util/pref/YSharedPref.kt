package tv.athena.util.pref

import android.content.SharedPreferences

/**
 * Typed reads and writes on one SharedPreferences file; writes are applied asynchronously.
 */
open class YSharedPref(protected val pref: SharedPreferences) {
    fun contain(key: String): Boolean = pref.contains(key)

    fun getString(key: String): String? = pref.getString(key, null)

    fun put(key: String, value: String) {
        pref.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = pref.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) {
        pref.edit().putBoolean(key, value).apply()
    }
}
