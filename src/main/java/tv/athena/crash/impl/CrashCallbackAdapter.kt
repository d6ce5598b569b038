/*
 * Bridges CrashReport's crash events to the single ICrashCallback registered through
 * CrashConfigImpl. Before a crash is reported, it records the crash for frequency checks, flushes
 * logs, and attaches up to five log file paths when no user log list exists. Only then does it
 * forward the event. The other events are forwarded directly, and they are dropped when no outer
 * callback is set.
 */
package tv.athena.crash.impl

import com.yy.sdk.crashreport.CrashReport
import tv.athena.core.axis.Axis
import tv.athena.crash.api.ICrashCallback
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog

object CrashCallbackAdapter : CrashReport.CrashCallback {
    /**
     * Set by CrashConfigImpl.setCrashCallback. A later call replaces the earlier callback.
     */
    var outerCallBack: ICrashCallback? = null
    private var TAG = "CrashCallbackAdapter"

    override fun afterCrashCallback(type: String?, isNative: Boolean, name: String?, message: String?, detail: String?) {
        this.performAfterCrashCallback(type, isNative, name, message, detail)
    }

    override fun crashCallback(type: String?, isNative: Boolean, name: String?, message: String?, detail: String?) {
        this.performCrashCallback(type, isNative, name, message, detail)
    }

    fun performAfterCrashCallback(type: String?, isNative: Boolean, name: String?, message: String?, detail: String?) {
        this.outerCallBack?.afterCrashCallback(type, isNative, name, message, detail)
    }

    fun performCrashCallback(type: String?, isNative: Boolean, name: String?, message: String?, detail: String?) {
        this.outerCallBack?.crashCallback(type, isNative, name, message, detail)
    }

    fun performPreCrashCallback(isNative: Boolean, name: String?, message: String?, detail: String?) {
        this.outerCallBack?.preCrashCallback(isNative, name, message, detail)
    }

    /**
     * 崩溃发生时回调方法
     * 设置崩溃上报的后缀文件列表。
     * 这些文件是崩溃时需要附加到崩溃日志中以便诊断，否则崩溃日志中不会带有这些文件。
     */
    override fun preCrashCallback(isNative: Boolean, name: String?, message: String?, detail: String?) {
        // The crash is recorded first, so crashFrequencyCheck sees it on the next launch. Logs are
        // flushed before file paths are collected.
        CrashFrequencyChecker.addCrashCountRecord()
        Axis.getService(ILogService::class.java)?.flushBlocking(1000L)
        KLog.i("CrashCallbackAdapter", "preCrashCallback")

        //只有为空才扫描
        if (CrashReport.getUserLogList() == null) {
            // If Axis has no ILogService, no list is set.
            val fileList = Axis.getService(ILogService::class.java)?.fileLogList()
            fileList?.let {
                val logFileList = ArrayList<String>()
                for (file in it) {
                    // Takes the first five files in the order fileLogList returns them. With eight
                    // files, five are attached and all eight are logged.
                    if (logFileList.size < 5) {
                        logFileList.add(file.absolutePath)
                        KLog.i(TAG, "crash add list:${file.absolutePath}")
                    }
                    KLog.i(TAG, "filelist:${file.absolutePath}")
                }
                CrashReport.setUserLogList(logFileList)
            }
        }
        // Forwarding comes last, after the internal bookkeeping.
        performPreCrashCallback(isNative, name, message, detail)
    }
}
