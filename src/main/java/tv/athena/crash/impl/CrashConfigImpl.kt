/*
 * Fluent ICrashConfig that writes each setting straight into static state of CrashReport or
 * ReportUtils. Every method returns the same singleton, so calls can be chained.
 */
package tv.athena.crash.impl

import com.yy.sdk.crashreport.CrashReport
import com.yy.sdk.crashreport.ReportUtils
import tv.athena.crash.api.ICrashCallback
import tv.athena.crash.api.ICrashConfig

object CrashConfigImpl : ICrashConfig {
    override fun addExtInfo(extInfo: Map<String, String>): ICrashConfig {
        CrashReport.addExtInfo(extInfo)
        return this
    }

    override fun setAppId(appId: String): ICrashConfig {
        ReportUtils.setAppId(appId)
        return this
    }

    /**
     * Only the callback is kept locally. CrashCallbackAdapter forwards events to it.
     */
    override fun setCrashCallback(callback: ICrashCallback): ICrashConfig {
        CrashCallbackAdapter.outerCallBack = callback
        return this
    }

    override fun setDynamicExtInfo(dynamicExtInfo: Map<String, String>): ICrashConfig {
        // The provider hands back the captured map reference on each request. Later changes to a
        // mutable map passed in are therefore visible.
        CrashReport.setDynamicExtInfoProvider(object : CrashReport.DynamicExtInfoProvider {
            override fun getExtInfo(): Map<String, String> = dynamicExtInfo
        })
        return this
    }

    override fun setExtInfo(extInfo: Map<String, String>): ICrashConfig {
        CrashReport.setExtInfo(extInfo)
        return this
    }

    override fun setGUid(guid: String): ICrashConfig {
        ReportUtils.setGUid(guid)
        return this
    }

    /**
     * The main-thread check interval is passed on as CrashReport's ANR check interval.
     */
    override fun setMainTheadCheckInterval(sampleInterval: Long): ICrashConfig {
        CrashReport.setANRCheckInterval(sampleInterval)
        return this
    }

    /**
     * Once a list is set here, the crash and ANR handlers skip their own log scan.
     */
    override fun setUserLogList(list: List<String>): ICrashConfig {
        CrashReport.setUserLogList(list)
        return this
    }

    override fun setVersion(version: String): ICrashConfig {
        ReportUtils.setVersion(version)
        return this
    }
}
