package com.xdavinci.config

import com.ai.piccut.R
import com.dralavo.commonutil.util.PreferenceUtil
import com.dralavo.commonutil.util.SharedPrefUtils
import mt.service.billing.IBillingService
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

/**
 * The app's ad and VIP gate. A VIP (a paid subscription, answered by the billing service) sees no
 * ads and has every material unlocked; in a debug build the debug screen's switches can turn ads
 * and the app-open ad on.
 */
class AdConfigUtil {
    companion object {
        val isDebugMode: Boolean
            get() = RuntimeInfo.sIsDebuggable

        fun isVip(): Boolean = Axis.getService(IBillingService::class.java)?.isPurchased() == true

        fun isAdDisabled(): Boolean =
            isVip() || (isDebugMode && !SharedPrefUtils.getBoolean(R.string.pref_key_show_ad, false))

        fun isAppOpenAdDisabled(): Boolean =
            isAdDisabled() || (isDebugMode && !PreferenceUtil.getBoolean("is_open_ad_in_test_group", false))
    }
}
