/*
 * Holds the current configs for one bssCode and runs a load cycle: read the local cache, merge it,
 * then ask the cloud for mode "all", merge that too, and write the merged result back to the
 * cache. Each merge compares the old and new key/value maps and posts a ConfigChangedEvent through
 * Sly listing the changed and removed keys. A status field keeps requests from overlapping, and
 * the listener hears about each finished step. Both refreshConfig and a RefreshConfigEvent restart
 * the cycle, at most once a minute.
 */
package tv.athena.config.manager.data

import android.os.SystemClock
import java.util.Arrays
import java.util.LinkedList
import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.TimeUtils

internal class ConfigDataProvider(
    var bssCode: String,
    var mListener: PullConfigStatusListener? = null
) {

    @Retention(AnnotationRetention.SOURCE)
    annotation class Status

    companion object {
        /**
         *  初始状态 开始 0
         */
        const val STATUS_INIT = 0
        /**
         * 等待读取Cache config] 1
         */
        const val STATUS_REQ_CACHE = 1
        /** 从cache中读到了数据2*/
        const val STATUS_CACHE_SUCCESS = 2
        /** cache请求失败 3 */
        const val STATUS_CACHE_FAILED = 3
        /** 等待获取cloud 4 */
        const val STATUS_REQ_CLOUD = 4
        /**  获取cloud成功 5*/
        const val STATUS_CLOUD_SUCCESS = 5
        /** 获取cloud 失败 6*/
        const val STATUS_CLOUD_FAILED = 6
    }

    /// 成功获取的最终config
    private val mConfigResponse: ConfigResponse = ConfigResponse()

    /**
     * Moves 0, then 1, then 2 or 3, then 4, then 5 or 6. refreshConfig starts work only from 0 or
     * from 5 and 6, so a call made during steps 1 to 4 is refused.
     */
    @Status
    private var mCurStatus = 0
    /**
     * Value of elapsedRealtime at the last accepted refresh; a cloud failure resets it to 0.
     */
    private var mLastRefreshConfigTime: Long = 0

    /**
     * extendInfo and params are copied into every request, but init has already started the first
     * one, so later values apply only to later requests.
     */
    private var extendInfo: String = ""
    private var params: Map<String, String>? = null

    private val mCacheSource: IDataSource = ConfigCacheSource()
    private val mCloudSource: IDataSource = CloudApiSource()

    init {
        mConfigResponse.bssCode = bssCode
        // With the status still 0, this first call reads the cache; subscribing comes after it.
        refreshConfig()
        Sly.subscribe(this)
    }

    /** 拉取状态变化时的回调 */
    interface PullConfigStatusListener {
        /**
         * Called with 2, 3, 5 or 6 only; the request states 1 and 4 are set directly, so listeners
         * never see them.
         */
        fun onConfigUpdate(@Status status: Int)
    }

    /**
     * 合并配置
     */
    @Synchronized
    private fun combineConfig(response: ConfigResponse) {
        // The snapshot must be taken before the overwrite, because notifyChangedConfig diffs it
        // against the new values.
        val oldResponse = ConfigResponse(mConfigResponse)

        // Every field is replaced wholesale, not merged per key, so a key missing from response
        // disappears and is reported as removed.
        mConfigResponse.result = response.result
        mConfigResponse.configs = response.configs
        mConfigResponse.deletes = response.deletes
        mConfigResponse.extendInfo = response.extendInfo
        mConfigResponse.bssCode = response.bssCode
        mConfigResponse.bssMode = response.bssMode
        mConfigResponse.bssVersion = response.bssVersion
        notifyChangedConfig(oldResponse, mConfigResponse)
    }

    @Synchronized
    private fun notifyChangedConfig(oldResponse: ConfigResponse, newResponse: ConfigResponse) {
        val newCfg = newResponse.configs
        val oldCfg = oldResponse.configs
        val changeList: MutableList<String> = LinkedList()
        // Old {a=1,b=2} and new {a=1,b=3,c=4} give changeList [b, c]; an unchanged key such as a
        // is skipped.
        for ((key, value) in newCfg) {
            if (value != oldCfg[key]) {
                changeList.add(key)
            }
        }
        val deleteList = oldCfg.keys
        // Leaves the old keys that are absent from the new map; old {a,b} and new {a} give [b].
        deleteList.removeAll(newCfg.keys)
        for (key in deleteList) {
            KLog.i("AppConfig", " Config Removed! Key %s ", key)
        }

        changeList.addAll(deleteList)
        // The event is posted only when at least one key was changed or removed.
        if (changeList.isEmpty()) {
            KLog.i("AppConfig", " Config update! But no configs changed!")
        } else {
            KLog.i(
                "AppConfig",
                "Config update! changedKeys  " + Arrays.toString(changeList.toTypedArray())
            )
            Sly.postMessage(ConfigChangedEvent(bssCode, changeList))
        }
    }

    private fun requestCacheConfig() {
        KLog.i("AppConfig", "request Cache config Start: $bssCode")

        mCurStatus = STATUS_REQ_CACHE

        val request = ConfigRequest()
        request.bssCode = bssCode
        // The cache source reads only bssCode, so the version and other fields here have no effect
        // on the result.
        request.bssVersion = 0
        request.extendInfo = extendInfo
        request.params = params

        mCacheSource.getConfigs(
            request,
            {
                combineConfig(it)
                updateStatus(STATUS_CACHE_SUCCESS)
                KLog.d("AppConfig", "request cache config Success: $bssCode ")
                // Even after a cache hit the cloud is still asked, so cached values are available
                // first and cloud values then replace them.
                requestCloudConfig("all")
            },
            {
                KLog.d("AppConfig", "request cache config Failed: $bssCode  ${it ?: ""}")
                // A cache miss does not stop the cycle; it still goes on to the cloud.
                requestCacheFaile()
            }
        )
    }

    private fun requestCacheFaile() {
        updateStatus(STATUS_CACHE_FAILED)
        requestCloudConfig("all")
    }

    private fun requestCloudConfig(cloudMode: String) {
        KLog.i("AppConfig", "request cloud config Start: $bssCode Mode: $cloudMode")

        // This is the version of the last merged response, whether it came from the cache or an
        // earlier cloud reply.
        val bssVersion = mConfigResponse.bssVersion

        val request = ConfigRequest()
        request.extendInfo = extendInfo
        request.params =  params
        request.bssCode = bssCode
        request.bssVersion = bssVersion
        request.bssMode = cloudMode

        // Set before the request, so refreshes arriving while it runs are refused.
        mCurStatus = STATUS_REQ_CLOUD
        mCloudSource.getConfigs(
            request,
            {
                combineConfig(it)
                // The merged object is written, so the next cache read returns what is now live.
                mCacheSource.updateConfigs(mConfigResponse)
                updateStatus(STATUS_CLOUD_SUCCESS)
                KLog.d("AppConfig", "request cloud config Success: $bssCode ")
            },
            {
                KLog.d("AppConfig", "request cloud config Failed: ${it ?: ""}")
                requestCloundFaile()
            }
        )
    }

    private fun requestCloundFaile() {
        // Clearing the time lets the next refresh retry at once instead of waiting out the minute.
        mLastRefreshConfigTime = 0
        updateStatus(STATUS_CLOUD_FAILED)
    }

    /** 更新状态并回调 */
    private fun updateStatus(@Status status: Int) {
        mCurStatus = status
        mListener?.onConfigUpdate(status)
    }

    /** 得到当前配置键值对实例 */
    fun getConfigs(): Map<String, String> {
        // Returns the map held right now; each merge assigns a new one.
        return mConfigResponse.configs
    }

    fun getExtendInfoWithResp(): Map<String, String> {
        return mConfigResponse.extendInfo
    }

    @MessageBinding
    fun onRefreshConfigEvent(refreshConfigEvent: RefreshConfigEvent) {
        KLog.i("AppConfig", "receive RefreshConfigEvent! ")
        refreshConfig()
    }

    public fun refreshConfig() {
        // Throttles refreshes to once per minute; e.g. a call 30000 ms after the last one is
        // dropped. A time of 0 means no refresh yet (or a failed one), so the first runs even
        // within a minute of boot.
        if (mLastRefreshConfigTime > 0 && SystemClock.elapsedRealtime() - mLastRefreshConfigTime <
            TimeUtils.MINUTES.toMillis(1)
        ) {
            KLog.i("AppConfig", "refresh too frequently! ")
            return
        }
        // The timestamp is set before the status check, so a call refused below still opens a new
        // one-minute window.
        mLastRefreshConfigTime = SystemClock.elapsedRealtime()

        // Status 0 loads the cache and then the cloud, status 5 or 6 asks only the cloud, and any
        // other status means a request is in flight.
        if (mCurStatus == STATUS_INIT) {
            requestCacheConfig()
        } else if (mCurStatus > STATUS_REQ_CLOUD) {
            requestCloudConfig("all")
        } else {
            KLog.i("AppConfig", "state invalid! is requesting, Status: $mCurStatus")
        }
    }

    fun setListener(listener: PullConfigStatusListener) {
        mListener = listener
    }

    fun setExtendInfo(json: String) {
        extendInfo = json
    }

    /**
     * Takes effect with the next request built; a request already in flight keeps the old params.
     */
    fun setRequestParams(map: Map<String, String>) {
        this.params = map
    }
}
