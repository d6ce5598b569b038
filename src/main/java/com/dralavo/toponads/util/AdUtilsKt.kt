/*
 * Helpers that turn SDK ad info into tracking parameters and show the GDPR consent dialog, passing
 * its dismissal to a callback.
 */
package com.dralavo.toponads.util

import android.app.Activity
import com.drarorex.core.api.TYAdInfo
import com.drarorex.core.api.TYGDPRConsentDismissListener
import com.drarorex.core.api.TYSDK

/**
 * 广告信息映射为埋点参数（Ecpm、Currency 等）
 */
fun toAdInfoMap(info: TYAdInfo?): Map<String, Any> {
    // Extra info entries go in first as strings, a null value becoming an empty string; the four
    // fixed keys written next overwrite any extra entry with the same name. For a null info the
    // map holds only NetworkFirmId 0, Ecpm 0 and empty EcpmPrecision and Currency.
    val map = mutableMapOf<String, Any>()
    info?.extInfoMap?.forEach { (k, v) ->
        map[k] = v?.toString() ?: ""
    }
    map["NetworkFirmId"] = info?.networkFirmId ?: 0
    map["Ecpm"] = info?.ecpm ?: 0
    map["EcpmPrecision"] = info?.ecpmPrecision ?: ""
    map["Currency"] = info?.currency ?: ""
    return map
}

fun showGdprConsent(activity: Activity, p: ((Int?, String?) -> Unit)?) {
    TYSDK.showGDPRConsentDialog(activity) { info ->
        onConsentDismissed(p, info)
    }
}

fun onConsentDismissed(p: ((Int?, String?) -> Unit)?, info: TYGDPRConsentDismissListener.ConsentDismissInfo) {
    // Passes the dismiss type and message through unchanged; with a null callback the dismissal is
    // dropped.
    p?.invoke(info.dismissType, info.infoMsg)
}
