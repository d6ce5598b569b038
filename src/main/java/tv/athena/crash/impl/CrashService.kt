/*
 * ICrashService implementation registered through @ServiceRegister. start initializes CrashReport
 * once with the app id, guid, app context, channel and log adapter. It then installs
 * CrashCallbackAdapter and starts ANR detection. On an ANR, logs are flushed and up to two log
 * files are attached. config and crashFrequencyCheck only delegate to the singletons.
 */
package tv.athena.crash.impl

import com.yy.sdk.crashreport.CrashReport
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.crash.api.ICrashConfig
import tv.athena.crash.api.ICrashService
import tv.athena.crash.impl.log.CrashLogAdapter
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.AppMetaDataUtil
import tv.athena.util.RuntimeInfo

@ServiceRegister(serviceInterface = ICrashService::class)
class CrashService : ICrashService {
    private var inited = false
    private val TAG: String = "CrashService"

    override fun config(): ICrashConfig = CrashConfigImpl

    override fun crashFrequencyCheck(): Boolean = CrashFrequencyChecker.crashFrequencyCheck()

    @Synchronized
    override fun start(crashAppid: String, guid: String) {
        if (inited) {
            KLog.w(TAG, "crash have inited")
            return
        }
        CrashReport.init(CrashReport.CrashReportBuilder()
            .setAppId(crashAppid)
            .setGUid(guid)
            .setContext(RuntimeInfo.getSAppContext())
            .setAppMarket(AppMetaDataUtil.getChannelID(RuntimeInfo.getSAppContext()))
            .setLogger(CrashLogAdapter()))
        CrashReport.setCrashCallback(CrashCallbackAdapter)
        CrashReport.startANRDetecting(RuntimeInfo.getSAppContext())
        // Mirrors preCrashCallback, but attaches only two files. It records no crash count and
        // makes no outer callback.
        CrashReport.setANRListener {
            KLog.i("CrashService", "onANRDetected")
            Axis.getService(ILogService::class.java)?.flushBlocking(1000L)
            // A list set earlier by a crash, by config or by a previous ANR is left untouched.
            if (CrashReport.getUserLogList() == null) {
                val fileList = Axis.getService(ILogService::class.java)?.fileLogList()
                fileList?.let {
                    val logFileList = ArrayList<String>()
                    for (file in it) {
                        if (logFileList.size < 2) {
                            logFileList.add(file.absolutePath)
                            KLog.i(TAG, "anr add list:${file.absolutePath}")
                        }
                        KLog.i(TAG, "filelist:${file.absolutePath}")
                    }
                    CrashReport.setUserLogList(logFileList)
                }
            }
        }
        // Set only after every step succeeds. If a step throws, the flag stays false and a later
        // start tries again.
        inited = true
    }

}
