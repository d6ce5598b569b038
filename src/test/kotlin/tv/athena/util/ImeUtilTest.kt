package tv.athena.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ImeUtilTest {
    @Test
    fun showOpensTheKeyboardForTheFieldAndHideClosesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val field = EditText(activity).also { activity.setContentView(it); it.requestFocus() }
        val imm = shadowOf(activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        ImeUtil.showIME(activity, field)
        assertTrue(imm.isSoftInputVisible)
        ImeUtil.hideIME(activity, field)
        assertFalse(imm.isSoftInputVisible)
    }
}
