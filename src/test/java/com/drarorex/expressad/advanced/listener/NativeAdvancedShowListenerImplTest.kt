package com.drarorex.expressad.advanced.listener

import com.drarorex.expressad.foundation.entity.DurationFormatter
import com.drarorex.expressad.out.NativeAdvancedListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NativeAdvancedShowListenerImplTest {

    @Test
    fun showEventsReachTheAppsListenerUnlessTheShowIsSkipped() {
        val calls = mutableListOf<String>()
        val app = object : NativeAdvancedListener {
            override fun onImpression() { calls += "impression" }
            override fun onClose() { calls += "close" }
            override fun onClick(campaign: DurationFormatter?) { calls += "click" }
        }
        val owner = NativeAdvancedController(0)
        val campaign = DurationFormatter()

        val shown = NativeAdvancedShowListenerImpl(owner, app, 1.0, campaign)
        shown.onShow()
        assertTrue(owner.showing)
        shown.onClick(campaign)
        shown.onClose()
        assertFalse(owner.showing)
        assertEquals(listOf("impression", "click", "close"), calls)

        // A skip rate of 0 skips a non-bid campaign's impression and click; its close still goes on.
        calls.clear()
        val skipped = NativeAdvancedShowListenerImpl(owner, app, 0.0, campaign)
        skipped.onShow()
        skipped.onClick(campaign)
        skipped.onClose()
        assertEquals(listOf("close"), calls)

        // Without an owner the impression still reaches the app.
        calls.clear()
        NativeAdvancedShowListenerImpl(null, app, 1.0, campaign).onShow()
        assertEquals(listOf("impression"), calls)
    }
}
