package tv.athena.crash.api

interface ICrashConfig {
    fun addExtInfo(extInfo: Map<String, String>): ICrashConfig

    fun setAppId(appId: String): ICrashConfig

    fun setCrashCallback(callback: ICrashCallback): ICrashConfig

    fun setDynamicExtInfo(dynamicExtInfo: Map<String, String>): ICrashConfig

    fun setExtInfo(extInfo: Map<String, String>): ICrashConfig

    fun setGUid(guid: String): ICrashConfig

    fun setMainTheadCheckInterval(sampleInterval: Long): ICrashConfig

    fun setUserLogList(list: List<String>): ICrashConfig

    fun setVersion(version: String): ICrashConfig
}
