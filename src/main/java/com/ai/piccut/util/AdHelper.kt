/*
 * Registers and initializes the ad service once per process, and runs a region check on the device
 * country.
 */
package com.ai.piccut.util

import android.content.Context
import ads.topon.TopOnAdService
import com.ai.piccut.ad.TopOnAdConfig
import com.fenlatra.util.DeviceInfo
import java.util.concurrent.atomic.AtomicBoolean
import adcore.AdManager

object AdHelper {
    var initialized = AtomicBoolean(false)

    fun initAds(context: Context) {
        // getAndSet lets only the first caller through, even across threads; later calls return
        // before registering.
        if (initialized.getAndSet(true)) {
            return
        }
        AdManager.getInstance().registerService(TopOnAdService::class.java)
        AdManager.getInstance().getAdService()?.init(TopOnAdConfig(context.applicationContext), true)
    }

    fun isTargetRegion(): Boolean {
        val country = DeviceInfo.getCountry()
        // A null country gives false; otherwise the country is matched, ignoring case, by prefix
        // against five two-letter codes.
        return country != null && (country.startsWith("in", ignoreCase = true) ||
                country.startsWith("pk", ignoreCase = true) ||
                country.startsWith("bd", ignoreCase = true) ||
                country.startsWith("br", ignoreCase = true) ||
                country.startsWith("us", ignoreCase = true)
                )
    }

}
