package com.dralavo.davinci.editor

import android.app.Activity
import android.widget.EditText
import com.dralavo.davinci.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeTextInputActivityTest {

    private fun openInput(content: String?, maxLength: Int): Activity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        DeTextInputActivity.start(caller, content, maxLength, 4712)
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(4712, started.requestCode)
        return Robolectric.buildActivity(DeTextInputActivity::class.java, started.intent).setup().get()
    }

    @Test
    fun okReturnsTheTypedTextCutToTheLimit() {
        val input = openInput("", 5)
        input.findViewById<EditText>(R.id.valueEt).setText("Hi there")
        input.findViewById<android.view.View>(R.id.okBtn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(input).resultCode)
        assertEquals("Hi th", DeTextInputActivity.getInputContent(shadowOf(input).resultIntent))
    }

    @Test
    fun tapOutsideCancels() {
        val input = openInput("Hi", -1)
        input.findViewById<android.view.View>(R.id.rootLayout).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(input).resultCode)
        assertNull(shadowOf(input).resultIntent)
        assertEquals(true, input.isFinishing)
    }
}
