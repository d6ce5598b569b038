package tv.athena.util.kconfig

import com.dralavo.commonutil.util.PreferenceUtil
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KConfigTest {
    private val debuggable = RuntimeInfo.sIsDebuggable

    // The app's config answers each member with its own name; its configured type is release.
    private val appConfig = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IAppConfig::class.java)) { _, m, _ ->
        if (m.name == "packageType") KConfig.TYPE_RELEASE else m.name
    } as IAppConfig

    @After
    fun restore() {
        RuntimeInfo.sIsDebuggable = debuggable
    }

    @Test
    fun storedTestTypeSwitchesHostAndAppIdOnlyInDebuggableBuilds() {
        PreferenceUtil.init(RuntimeEnvironment.getApplication())
        RuntimeInfo.sIsDebuggable = true
        KConfig.setPackageType(KConfig.TYPE_TEST)
        KConfig.initConfig(appConfig)
        assertEquals("hostTest", KConfig.host)
        assertEquals("appIdTest", KConfig.appId())
        assertFalse(KConfig.isEnvPrd)

        RuntimeInfo.sIsDebuggable = false
        KConfig.initConfig(appConfig)
        assertEquals("hostPrd", KConfig.host)
        assertTrue(KConfig.isEnvPrd)
        assertTrue(KConfig.isRelease)
    }
}
