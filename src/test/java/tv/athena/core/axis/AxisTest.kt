package tv.athena.core.axis

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.ILogService

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AxisTest {
    @Test
    fun oneInstancePerRegisteredInterfaceAndNoneWithoutBinder() {
        val http = Axis.getService(IHttpService::class.java)
        assertNotNull(http)
        assertSame(http, Axis.getService(IHttpService::class.java))
        assertSame(Axis.getService(ILogService::class.java), Axis.getService(ILogService::class.java))
        assertNull(Axis.getService(Runnable::class.java))
    }
}
