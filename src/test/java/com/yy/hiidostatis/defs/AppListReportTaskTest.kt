package com.yy.hiidostatis.defs

import android.app.Application
import com.fenlatra.net.ServerHost
import com.yy.hiidostatis.api.WellatoCore
import java.io.File
import java.net.URLDecoder
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the SDK core starts once per class loader, on the Application of its first start.
@Config(application = Application::class, instrumentedPackages = ["com.yy.hiidostatis.defs"])
class AppListReportTaskTest {
    @Test
    fun appListGoesOutEncryptedWithTheKeyOfItsActAndTime() {
        RuntimeInfo.appContext(RuntimeEnvironment.getApplication())
        val server = LocalServer(0, Files.createTempDirectory("stats").toFile())
        System.setProperty(ServerHost.PROPERTY, server.base)
        try {
            WellatoCore.start()
            AppListReportTask().apply {
                core = StatisCore(WellatoCore.getInstance()); userId = 7; appList = "com.a,com.b"; type = "1"
            }.run()
            val log = File(server.dir, "wellato/reports.log")
            for (i in 0 until 100) if (!log.exists() || log.length() == 0L) Thread.sleep(100)
            val form = log.readText().trim().split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val md5 = MessageDigest.getInstance("MD5").digest((form["act"] + form["time"] + "WellatoData").toByteArray())
            val key = md5.joinToString("") { "%02x".format(it) }.substring(0, 8)
            val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray())))
            assertEquals("MBSDK_APPLIST 7 com.a,com.b", "${form["act"]} ${form["uid"]} " +
                String(cipher.doFinal(Base64.getDecoder().decode(form["applist"]))))
        } finally {
            System.clearProperty(ServerHost.PROPERTY)
            server.close()
        }
    }
}
