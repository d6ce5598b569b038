package analytics

import android.app.Application
import android.os.Bundle
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.hiidostatis.api.WellatoSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventLoggerTest {
    @Test
    fun eventsGoToFirebaseWithDeviceFields() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeContext.init(app)
        val bundle = Bundle().apply { putString("content", "fb") }
        EventLogger(app).logEvent("PicShare", bundle)
        assertEquals(WellatoSDK.getInstance().getHdid(app), bundle.getString("hdid"))
        assertTrue(bundle.containsKey("country") && bundle.containsKey("region") && bundle.getString("content") == "fb")
    }
}
