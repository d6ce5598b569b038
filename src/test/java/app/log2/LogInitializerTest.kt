package app.log2

import android.app.Application
import com.ai.piccut.R
import com.dralavo.commonutil.util.PreferenceUtil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.klog.api.KLog
import tv.athena.klog.hide.LogService
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the thread-tagging wrapper stays on KLog for the rest of the class loader.
@Config(application = Application::class, instrumentedPackages = ["app.log2"])
class LogInitializerTest {
    @Test
    fun debugPreferenceLogsVerboseLinesTaggedWithTheThread() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeInfo.appContext(app).isMainProcess(true)
        PreferenceUtil.init(app)
        PreferenceUtil.putBooleanByRes(R.string.pref_key_show_debug, true)

        LogInitializer.initialize(app)
        KLog.v("Editor", "template %d loaded", 7)
        LogService.flush()

        val text = LogService.fileLogList()!!.joinToString("") { it.readText() }
        assertTrue(text, text.contains("V/[MainThread]Editor: template 7 loaded"))
    }
}
