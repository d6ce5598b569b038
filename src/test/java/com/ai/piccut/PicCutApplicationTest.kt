package com.ai.piccut

import android.os.Looper
import app.ad.AdIdManager
import app.jalvevan.StatsManager
import app.stats.StatsDispatcher
import com.ai.piccut.edit.VeServiceProvider
import com.dralavo.commonutil.util.PreferenceUtil
import com.fenlatra.net.ServerHost
import java.nio.file.Files
import localserver.LocalServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stats.WellatoStatsReporter
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

/** The manifest's Application starts as Android starts it; what the other jobs rest on is in place. */
@RunWith(ProvidersFirstRunner::class)
// Its own sandbox: the app's HTTP client keeps the first base URL that a sandbox sees.
@Config(instrumentedPackages = ["com.ai.piccut.PicCutApplication"])
class PicCutApplicationTest {
    companion object {
        private lateinit var server: LocalServer

        /** Runs before the Application starts, so its base URLs point at the local server. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = LocalServer(0, Files.createTempDirectory("server").toFile())
            System.setProperty(ServerHost.PROPERTY, server.base)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            System.clearProperty(ServerHost.PROPERTY)
            server.close()
        }
    }

    @Test
    fun startSetsUpServicesAndPullsTheRemoteConfig() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, RuntimeInfo.sAppContext)
        assertTrue(StatsManager.getInstance().serviceFactory is VeServiceProvider)
        assertNotNull(StatsDispatcher.getInstance().listeners[WellatoStatsReporter::class.java.name])
        // A foreground launch pulls configs/mob; the ad-config watcher stores the server's value.
        val end = System.currentTimeMillis() + 10000
        while (PreferenceUtil.getInt("key_main_ad_card_interval", 0) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(5, PreferenceUtil.getInt("key_main_ad_card_interval", 0))
        // Firebase, started by its provider from the placeholder values, lets the remote config pull the ad ids.
        waitFor { AdIdManager.getAdIds()?.homePageBannerAdId == "REMOTE_HOME_PAGE_BANNER_AD_ID" }
        // Each service that the code looks up through Axis has its one instance.
        for (name in listOf("tv.athena.http.api.IHttpService", "tv.athena.klog.api.ILogService",
                "com.melvirex.vfly.PushService", "com.alvivel.push.api.MainService",
                "tv.athena.crash.api.ICrashService", "tv.athena.feedback.api.IFeedbackService",
                "com.fenlatra.feedbackapi.FeedbackService", "tv.athena.filetransfer.api.IFileTransferService",
                "com.alvivel.push.api.MaterialEditService", "com.yy.bimodule.resourceselector.resource.service.IImageService",
                "com.yy.bi.videoeditor.mediapicker.IMediaPicker", "com.yy.bi.videoeditor.serverapi.ServerAPIService",
                "com.yy.bi.videoeditor.serviceimage.ServerImageService", "mt.service.billing.IBillingService",
                "com.yy.bimodule.resourceselector.resource.ResourceSelectorService")) {
            val type = Class.forName(name)
            val service = Axis.getService(type)
            assertTrue(name, type.isInstance(service))
            assertSame(name, service, Axis.getService(type))
        }
    }
}
