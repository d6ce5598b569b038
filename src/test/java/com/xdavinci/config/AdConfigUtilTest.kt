package com.xdavinci.config

import android.app.Application
import app.billing2.PlayBillingService
import mt.service.billing.IBillingService
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdConfigUtilTest {
    @Test
    fun unpaidUserSeesAdsUntilTheBillingServiceSaysPaid() {
        assertFalse(AdConfigUtil.isVip())
        assertFalse(AdConfigUtil.isAdDisabled())
        val billing = Axis.getService(IBillingService::class.java) as PlayBillingService
        billing.setPurchasedForTest(true)
        try {
            assertTrue(AdConfigUtil.isVip())
            assertTrue(AdConfigUtil.isAdDisabled())
            assertTrue(AdConfigUtil.isAppOpenAdDisabled())
        } finally {
            billing.setPurchasedForTest(false)
        }
    }
}
