package com.dralavo.davinci

import android.app.Application
import com.bumptech.glide.Glide
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DavinciGlideModuleTest {
    /** Glide finds the module generated from DavinciGlideModule: its request managers are the generated GlideRequests. */
    @Test
    fun glideStartsWithTheAppsGeneratedModule() {
        assertTrue(Glide.with(RuntimeEnvironment.getApplication()) is GlideRequests)
    }
}
