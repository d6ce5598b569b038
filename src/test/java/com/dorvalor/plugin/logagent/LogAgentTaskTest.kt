package com.dorvalor.plugin.logagent

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dralavo.commonutil.system.RuntimeContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogAgentTaskTest {
    @Test
    fun runBroadcastsTheLogData() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeContext.init(app)
        val got = ArrayList<String?>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                got.add(i.getStringExtra("tkay_log_agent_data"))
            }
        }, IntentFilter("tkay_log_agent"))
        LogAgentTask(JSONObject().put("event", "P_SY")).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("{\"event\":\"P_SY\"}"), got)
    }
}
