/*
 * Sets up app logging: it configures the log service fetched from Axis with size caps, a level and
 * a process tag, wraps the current KLog implementation so tags carry thread info, and then routes
 * Logger output through KLogAdapter. Any exception in these steps is printed and swallowed, so a
 * setup failure never propagates to the caller.
 */
package app.log2

import android.content.Context
import com.ai.piccut.R
import com.dralavo.commonutil.util.PreferenceUtil
import com.zalsaza.toolbox.log.Logger
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.api.LogLevel
import tv.athena.util.RuntimeInfo

object LogInitializer {
    @JvmStatic
    fun initialize(context: Context) {
        try {
            val logService = Axis.getService(ILogService::class.java)
            if (logService != null) {
                logService.config()?.apply {
                    // The Long operand makes the product a Long: 100 * 1024 * 1024 = 104857600
                    // bytes of total cache.
                    logCacheMaxSiz(100 * 1024 * 1024.toLong())
                    singleLogMaxSize(4 * 1024 * 1024)
                    logLevel(logLevel())
                    processTag(RuntimeInfo.sProcessName ?: "").apply()
                }?.apply()
            }
            // Only an existing implementation is wrapped; if this runs twice, tags are still
            // prefixed once, because buildTag skips tags that already contain '['.
            KLog.mLogImpl?.let {
                KLog.mLogImpl = ThreadTaggedLog(it)
            }

            Logger.setLogger(KLogAdapter())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logLevel(): Int = if (PreferenceUtil.getBooleanByRes(R.string.pref_key_show_debug, false)) {
        LogLevel.LEVEL_VERBOSE
    } else {
        LogLevel.LEVEL_INFO
    }
}
