/*
 * Saves the crash timestamp list as one comma-separated string of longs. It is stored under
 * CRASH_TIMESTAMPS in a private SharedPreferences file opened lazily from the app context.
 */
package tv.athena.crash.impl

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import tv.athena.util.RuntimeInfo

const val CRASH_TIMESTAMPS = "crash_time_info"
const val TAG = "CrashPref"
object CrashPref {
    private var sp: SharedPreferences? = null
    /**
     * Opened on first access and cached for later calls.
     */
    private val pref: SharedPreferences
        get() {
            if (sp == null) {
                sp = RuntimeInfo.getSAppContext()?.getSharedPreferences("CrashPref", Context.MODE_PRIVATE)
            }
            return sp!!
        }
    fun getCrashTimeStamps(): MutableList<Long> {
        val infoString = pref.getString(CRASH_TIMESTAMPS, "")
         if (!TextUtils.isEmpty(infoString)) {
             // "100,200" parses to [100, 200], and trailing empty pieces are dropped. A
             // non-numeric piece makes toLong throw.
             val strings: Array<String> = infoString!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
             val result = ArrayList<Long>(strings.size)
             for (item in strings) {
                 val l = item.toLong()
                 result.add(l)
             }
             return result
        }
        return mutableListOf()
    }

    fun putCrashTimeStamps(list: List<Long>) {
        // [100, 200] is written as "100,200". An empty list writes "", which reads back as an
        // empty list.
        val sb = StringBuilder()
        for (item in list) {
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            sb.append(item)
        }
        // apply() commits the write asynchronously.
        pref.edit().putString(CRASH_TIMESTAMPS, sb.toString()).apply()
    }
}
