package com.alvivel.push

import android.app.Application
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MaterialImageProviderTest {
    @Test
    fun savedEditsAreOfferedNewestFirst() {
        RuntimeContext.init(RuntimeEnvironment.getApplication())
        AppCacheFileUtil.putEntry(AppCacheFileUtil.CacheDirInfo("result_image", AppCacheFileUtil.Category.SDDCIMExtStorage, true))
        val dir = AppCacheFileUtil.resolveCacheDirByName("result_image")
        val saved = (1..3).map { i -> File(dir, "edit$i.jpg").apply { writeText("x"); setLastModified(i * 1000L) } }
        assertEquals(saved.reversed(), MaterialImageProvider().getLogFiles())
    }
}
