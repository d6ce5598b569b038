package analytics

import android.app.Application
import android.os.Bundle
import com.dralavo.commonutil.system.RuntimeContext
import com.google.android.gms.common.GoogleApiAvailabilityLight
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
        // Firebase reads the Play services meta-data once per run on a background thread; read it
        // now, while this test's app is alive, so a late read cannot cache a miss for later tests.
        GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(app)
        val bundle = Bundle().apply { putString("content", "fb") }
        EventLogger(app).logEvent("PicShare", bundle)
        assertEquals(WellatoSDK.getInstance().getHdid(app), bundle.getString("hdid"))
        assertTrue(bundle.containsKey("country") && bundle.containsKey("region") && bundle.getString("content") == "fb")
    }
}
