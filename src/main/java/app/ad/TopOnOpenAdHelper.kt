/*
 * Loads and shows an app-open ad for one id through the ad service's appOpenAdService, which is
 * asked whether the ad is present, cleared and prepared, then fetched for display. loadOpenAd
 * records lastLoadTime, and showOpenAd only tries to display once that is set, so a first
 * showOpenAd call just starts a load. Both methods return at once, without touching the callback,
 * when AdConfigUtil reports ads disabled. needCacheAd decides whether a new ad is loaded as soon
 * as a shown one closes.
 */
package app.ad

import adcore.AdManager
import app.stats.StatsDispatcher
import app.storage.FileStore
import app.storage.StoreCallback
import com.xdavinci.config.AdConfigUtil
import tv.athena.klog.api.KLog

/**
 * Topon的开屏广告
 *
 * @param adId     广告id
 */
class TopOnOpenAdHelper constructor(
    private var adId: String?,
    private val needCacheAd: Boolean = false
) {

    /**
     * Stays zero until the first unblocked loadOpenAd; showOpenAd resets it to the show time once
     * availability is confirmed.
     */
    private var lastLoadTime: Long = 0

    fun isAdBlocked(): Boolean {
        return AdConfigUtil.isAdDisabled()
    }

    /**
     * 加载开屏广告
     */
    fun loadOpenAd() {
        //广告屏蔽
        if (isAdBlocked()) {
            return
        }
        lastLoadTime = System.currentTimeMillis()
        // A null adId is queried as an empty string, and a missing service counts as unavailable.
        val isAdAvailable: Boolean =
            (AdManager.getInstance().getAdService()?.appOpenAdService()
                ?.fileExists(adId ?: "") ?: false)

        KLog.i("TopOnOpenAdHelper", "loadOpenAd --- isAdAvailable " + isAdAvailable + ", adId " + adId + ", time:" +lastLoadTime+", ")

        // When the id is set but nothing is available, its entry is deleted and its directory
        // ensured again; a null adId skips this step.
        if (adId != null && !isAdAvailable) {
            val appOpenAdService: FileStore? =
                AdManager.getInstance().getAdService()?.appOpenAdService()
            if (appOpenAdService != null) {
                appOpenAdService!!.deleteFile(adId ?: "");
            }
            AdManager.getInstance().getAdService()?.appOpenAdService()
                ?.ensureDirectory(adId!!);
        }
    }

    /**
     * 展示开屏广告
     *
     * @param callback 广告回调
     */
    fun showOpenAd(
        callback: OpenAdCallback? = null
    ) {
        //广告屏蔽
        if (isAdBlocked()) {
            return
        }


        val currentTimeMillis  = System.currentTimeMillis()
        // With lastLoadTime still zero the check is skipped and control falls through to
        // loadOpenAd; intervalTime is only logged.
        if (lastLoadTime > 0) {
            val intervalTime: Long = currentTimeMillis - lastLoadTime
            val isAdAvailable: Boolean =
                (AdManager.getInstance().getAdService()?.appOpenAdService()
                    ?.fileExists(adId ?: "") == true)
            if (isAdAvailable) {
                KLog.i("TopOnOpenAdHelper", "showOpenAd --- time:" + (intervalTime) + ", adId " + adId)
                lastLoadTime = currentTimeMillis
                AdManager.getInstance().getAdService()
                    ?.appOpenAdService()
                    ?.fetchFile(adId ?: "", object : StoreCallback {
                        override fun onReady() {
                            KLog.d("TopOnOpenAdHelper", "showOpenAd onAdShowedFullScreenContent")
                            StatsDispatcher.getInstance()
                                .onEventWithLabel("OpenAdShow", "Hot_$adId"+"")
                            // 界面显示的时候调用
                            callback?.onAdShown()
                        }

                        // Any error from fetchFile is reported as onAdFailed; code and msg are
                        // dropped.
                        override fun onResult(code: String, msg: String) {
                            callback?.onAdFailed()
                        }

                        override fun onCancel() {
                            KLog.i(
                                "TopOnOpenAdHelper",
                                "showOpenAd onAdDismissedFullScreenContent needCacheAd " + needCacheAd
                            )
                            // 广告关闭的时候的回调，就是从广告页面返回到我们的Activity前台，此时可以直接显示我们主界面
                            if (needCacheAd) {
                                loadOpenAd()
                            }
                            callback?.onAdDismissed()
                        }
                    }
                    )
                KLog.d("TopOnOpenAdHelper", "showOpenAd --- adId $adId")
                return
            }
        }
        // 没有开屏广告
        KLog.i("TopOnOpenAdHelper", "showOpenAd --- adId " + adId + ", not available")
        // No ad is ready: a load is started and the callback is not invoked.
        loadOpenAd()
        return
    }

    companion object

}
