package com.dralavo.widget

import android.app.Application
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.yy.commonui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainTabItemLayoutTest {
    @Test
    fun tabShowsItsLabelSelectionRedDotAndReportsTaps() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Home").build()
        val tab = MainTabItemLayout(RuntimeEnvironment.getApplication(), attrs)
        val name = tab.findViewById<TextView>(R.id.tab_name)
        assertEquals("Home", name.text.toString())
        assertEquals(Color.WHITE, name.currentTextColor)

        tab.isSelected = true
        assertTrue(name.isSelected && tab.findViewById<View>(R.id.tab_icon).isSelected)
        tab.showRedPoint(true)
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.me_msg_unread_reddot).visibility)

        var tapped: MainTabItemLayout? = null
        tab.setOnTabSelectedListener({ tapped = it }, "home")
        tab.performClick()
        assertSame(tab, tapped)
        assertEquals("home", tapped!!.tabTag)
    }
}
