package tv.athena.util.pref

import com.dralavo.commonutil.util.PreferenceUtil

/**
 * The app's common preferences: the same store as PreferenceUtil. instance() is null until
 * PreferenceUtil.init has run.
 */
class CommonPref private constructor(pref: android.content.SharedPreferences) : YSharedPref(pref) {
    companion object {
        @Volatile
        private var sInstance: CommonPref? = null

        @JvmStatic
        fun instance(): CommonPref? {
            sInstance?.let { return it }
            val pref = PreferenceUtil.getPreferences() ?: return null
            return synchronized(this) {
                sInstance ?: CommonPref(pref).also { sInstance = it }
            }
        }
    }
}
