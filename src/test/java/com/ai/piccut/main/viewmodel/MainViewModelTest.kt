package com.ai.piccut.main.viewmodel

import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PreferenceUtil
import com.fenlatra.util.DeviceInfo
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import java.nio.file.Files
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the API creator keeps the server and client of its first use.
@LooperMode(LooperMode.Mode.LEGACY)
class MainViewModelTest {

    @Test
    fun ipLookupStoresTheServerCountry() {
        if (System.getProperty("piccut.server") == null) {
            System.setProperty("piccut.server", LocalServer(0, Files.createTempDirectory("server").toFile()).base)
        }
        val context = RuntimeContext.getContext()
        val preferences = PreferenceUtil.preferences
        RuntimeContext.init(RuntimeEnvironment.getApplication())
        PreferenceUtil.init(RuntimeEnvironment.getApplication())
        // The local server answers a lookup from this machine with the default locale's country.
        val country = Locale.getDefault().country.ifEmpty { "US" }
        MainViewModel().getIpInfo()
        val end = System.currentTimeMillis() + 10_000
        while (PreferenceUtil.getString("pre_key_server_country", "") == "" && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(country, PreferenceUtil.getString("pre_key_server_country", ""))
        assertEquals(country, DeviceInfo.getCountry())
        RuntimeContext.init(context)
        PreferenceUtil.preferences = preferences
    }
}
