package app.file

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MimeUtilsTest {
    @Test
    fun mimeTypeByExtensionElseOctetStream() {
        assertEquals("image/png", MimeUtils.getMimeType(File("/tmp/a.png")))
        assertEquals("application/octet-stream", MimeUtils.getMimeType(File("/tmp/noext")))
    }
}
