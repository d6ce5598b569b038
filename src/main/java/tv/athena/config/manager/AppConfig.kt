/*
 * Serves configuration values for one bss code, read from ConfigMgr's map and converted to the
 * requested type, and tells registered listeners when their keys change. initConfigs must run
 * first: until it sets mConfigMgr, every getter returns its default and the refresh and setter
 * calls do nothing. It also registers the HTTP base URL and subscribes this object to Sly, whose
 * ConfigChangedEvent delivery drives onRefreshConfigEvent, which reads the new value of each
 * affected key and passes it to that key's callbacks.
 */
package tv.athena.config.manager

import java.util.concurrent.ConcurrentHashMap
import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.KLog
import tv.athena.util.JsonParser

/**
 * <p> AppConfig作为多BSS环境下的配置读取。
 *
 * 对于key的独立监听，可通过[tv.athena.config.manager.AppConfig.registerKeyChanged]方式设置监听，收到[tv.athena.config.manager.event.ConfigChangedEvent]
 * 时，会遍历所有的监听key，对该次改变影响的key触发对应的[tv.athena.config.manager.event.ConfigKeyChangedCallBack]上调，告知key的最新
 * 值。
 */
object AppConfig {

    /**
     * Set by initConfigs and used to ask each ConfigChangedEvent whether it applies to this bss
     * code.
     */
    var mBssCode = ""

    const val TAG = "AppConfig"

    private var mConfigMgr: ConfigMgr? = null

    const val BASE_URL_KEY = "AppConfig_EnvHost_Key"

    const val DEV_HOST = "http://config-test.example"

    const val TEST_HOST = "http://config-test.example"

    const val PRODUCT_HOST = "http://config.example"

    /**
     * Key to callbacks; the lists are plain ArrayLists, so every change to them and every walk
     * over them happens under the AppConfig class lock.
     */
    private var mConfigMap: MutableMap<String, MutableList<ConfigKeyChangedCallBack>>
            = ConcurrentHashMap()

    val extendInfoWithResp: Map<String, String>?
        get() = mConfigMgr?.extendInfoWithResp

    /**
     * baseUrl defaults to PRODUCT_HOST; calling again replaces ConfigMgr, whose init starts
     * another RefreshConfigTimer, and calls Sly.subscribe again.
     */
    fun initConfigs(bssCode: String, baseUrl: String = PRODUCT_HOST) {
        mBssCode = bssCode
        Axis.getService(IHttpService::class.java)!!.config().putBaseUrlMapping(BASE_URL_KEY, baseUrl)
        mConfigMgr = ConfigMgr(bssCode)
        Sly.subscribe(this)
    }

    /**
     * 以Json的方式存储在配置平台的值，可通过字段class和key去获取
     */
    fun <T> get(key: String, clazz: Class<T>): T? {
        return get(key, clazz, null)
    }

    /**
     * Parses the stored JSON text with JsonParser; a missing key or a thrown exception yields
     * defVal, and the exception is logged.
     */
    fun <T> get(key: String, clazz: Class<T>, defVal: T?): T? {
        var result = defVal
        mConfigMgr?.configs?.get(key)?.let {
            try {
                result = JsonParser.parseObject(it, clazz)
            } catch (e: Exception) {
                KLog.e(TAG, "Json Syntax Eception: $key", e)
            }
        }
        return result
    }

    /**
     * Returns the raw stored string, or defVal when the key is absent or initConfigs has not run.
     */
    fun getString(key: String, defVal: String): String {
        return mConfigMgr?.configs?.get(key) ?: defVal
    }

    /**
     * 值为大于0的整数时为true
     */
    fun getBoolean(key: String, defVal: Boolean): Boolean {
        return try {
            Integer.valueOf(getString(key, "")) > 0
        } catch (e: Throwable) {
            defVal
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException on "" or text like "1.5", so missing or
     * malformed values fall back to defVal.
     */
    fun getInt(key: String, defVal: Int): Int {
        return try {
            Integer.valueOf(getString(key, ""))
        } catch (e: Throwable) {
            defVal
        }
    }

    /**
     * Same fallback as getInt, but accepts values beyond Int range, such as "5000000000".
     */
    fun getLong(key: String, defVal: Long): Long {
        return try {
            java.lang.Long.valueOf(getString(key, ""))
        } catch (e: Throwable) {
            defVal
        }
    }

    /**
     * Each callback receives the current string, or "" if the key is gone; callbacks run under the
     * class lock, so registration from other threads waits until they return.
     */
    @MessageBinding(scheduler = 0)
    fun onRefreshConfigEvent(changedEvent: ConfigChangedEvent) {
        KLog.d(TAG, "onRefreshConfigEvent")
        synchronized(AppConfig::class.java) {
            for (key in mConfigMap.keys) {
                if (changedEvent.hadChanged(mBssCode, key)) {
                    mConfigMap[key]?.forEach { callBack ->
                        callBack.keyChanged(getString(key, ""))
                    }
                }
            }
        }
    }

    /**
     * Forwards to ConfigMgr; no effect before initConfigs.
     */
    fun refreshConfig() {
        mConfigMgr?.refreshConfig()
    }

    /**
     * Refetches only when ConfigMgr has used up its retries.
     */
    fun refreshConfigByNetworkChanged() {
        mConfigMgr?.refreshConfigByNetworkChanged()
    }

    /**
     * Duplicates are kept, so a callback added twice is called twice per change.
     */
    fun registerKeyChanged(key: String, callBack: ConfigKeyChangedCallBack) {
        synchronized(AppConfig::class.java) {
            if (mConfigMap[key] == null) {
                val list = ArrayList<ConfigKeyChangedCallBack>()
                list.add(callBack)
                mConfigMap[key] = list
            } else {
                mConfigMap[key]?.add(callBack)
            }
        }
    }

    /**
     * Removes one occurrence; the key's list stays in the map even when it becomes empty.
     */
    fun unRegisterKeyChanged(key: String, callBack: ConfigKeyChangedCallBack) {
        synchronized(AppConfig::class.java) {
            if (mConfigMap[key] != null) {
                mConfigMap[key]?.remove(callBack)
            }
        }
    }

    /**
     * Replaces the base URL mapping used by ConfigApi, and works without initConfigs.
     */
    fun setConfigEnvHost(baseUrl: String) {
        Axis.getService(IHttpService::class.java)!!.config().putBaseUrlMapping(BASE_URL_KEY, baseUrl)
    }

    /**
     * Ignored before initConfigs, as is setRequestParams.
     */
    fun setExtendInfo(json: String) {
        mConfigMgr?.setExtendInfo(json)
    }

    fun setRequestParams(map: MutableMap<String, String>) {
        mConfigMgr?.setRequestParams(map)
    }
}
