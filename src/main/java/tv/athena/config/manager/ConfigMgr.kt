/*
 * Owns the ConfigDataProvider for one bss code, exposes its config and extend-info maps, and
 * retries failed pulls. The provider reports each pull through onConfigUpdate: a success resets
 * the failure count, and a failure schedules another pull with a growing delay until
 * MAX_RETRY_TIMES is reached, after which only refreshConfig or a network-change call starts a new
 * pull.
 */
package tv.athena.config.manager

import tv.athena.config.manager.data.ConfigDataProvider
import tv.athena.config.manager.trigger.RefreshConfigTimer
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * <p> 专门负责配置的刷新，失败重试，装配配置的功能类.
 */
class ConfigMgr constructor(var bssCode: String): ConfigDataProvider.PullConfigStatusListener {

    private var mProvider: ConfigDataProvider = ConfigDataProvider(bssCode, this)

    private var mContinousFailCount = 0

    private val MAX_RETRY_TIMES = 5

    /**
     *  初始化时，开始定时器
     */
    init {
        RefreshConfigTimer().init()
    }

    val configs: Map<String, String>
        get() = mProvider.getConfigs()

    val extendInfoWithResp: Map<String, String>
        get() = mProvider.getExtendInfoWithResp()

    override fun onConfigUpdate(status: Int) {
        // 5: request succeeded, 6: request failed
        if(status == 5) {
            mContinousFailCount = 0
            KLog.i(AppConfig.TAG, "Config update Success ")
        } else if (status == 6) {
            mContinousFailCount++
            KLog.i(AppConfig.TAG, "Config update Fail Count: %d ", mContinousFailCount)
            if (mContinousFailCount < MAX_RETRY_TIMES) {
                // The delay is 2 shl n seconds: 4s after the first failure, then 8, 16 and 32; the
                // fifth failure schedules nothing.
                CoroutinesTask({ mProvider.refreshConfig() }).runDelay((2 shl mContinousFailCount) * 1000)
            }

        }
    }

    fun refreshConfig(){
        mProvider.refreshConfig()
    }




    fun refreshConfigByNetworkChanged() {
        KLog.i(AppConfig.TAG,"Network available! Fail Count: %d ", mContinousFailCount);
        // Below the limit, the last pull succeeded or a delayed retry is still scheduled or
        // running, so nothing is sent.
        if(mContinousFailCount >= MAX_RETRY_TIMES) {
            mProvider.refreshConfig()
        }
    }

    fun setExtendInfo( json: String) {
        mProvider.setExtendInfo(json)
    }

    fun setRequestParams( map: MutableMap<String, String>) {
        mProvider.setRequestParams(map)
    }
}
