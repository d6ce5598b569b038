package com.ai.piccut

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import localserver.LocalServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * Starts the app under Robolectric the way Android would: the manifest's Application, with the manifest's
 * content providers created before its onCreate (ProvidersFirstRunner), then the launcher activity
 * (-Dpiccut.start=launcher, the default) or MainActivity behind the install check (-Dpiccut.start=main),
 * following each activity that a screen starts. For every screen it prints the visible texts and saves a
 * PNG under target/screens. The app's servers are the local server of stubs/, started here on a free port
 * of 127.0.0.1 unless -Dpiccut.server names one. Run by the README's start command; not a test.
 */
@RunWith(ProvidersFirstRunner::class)
class StartApp {
    private val out = File("target/screens").apply { mkdirs() }

    companion object {
        /** Runs before the Application starts, so that its base URLs point at the local server. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            if (System.getProperty("piccut.server") == null) {
                System.setProperty("piccut.server", LocalServer(0, Files.createTempDirectory("piccut-server").toFile()).base)
            }
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("== Application: ${app.javaClass.name}")
        var intent: Intent? = when (val start = System.getProperty("piccut.start", "launcher")) {
            "launcher" -> app.packageManager.getLaunchIntentForPackage(app.packageName)
            "main" -> Intent().setClassName(app.packageName, "com.ai.piccut.main.activity.MainActivity")
            else -> Intent().setClassName(app.packageName, start)
        }
        var screens = 0
        while (intent != null && screens++ < 6) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            // 5 s of the app's clock, in real time too, so that replies of the local server (on
            // background threads) reach the screen before it is shown
            repeat(25) { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }
            show(cls.simpleName, activity.window.decorView)
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEachIndexed { i, d: Dialog ->
                show("${cls.simpleName}-dialog$i", d.window!!.decorView)
            }
            intent = shadowOf(activity).nextStartedActivity
            // A system screen (the permission prompt, a store page) ends the walk
            if (intent != null && intent.component == null) { println("   (asks the system: ${intent.action})"); intent = null }
            if (activity.isFinishing) println("   (${cls.simpleName} finished)")
        }
    }

    private fun show(name: String, root: View) {
        println("== Screen: $name")
        texts(root).forEach { println("   $it") }
        val w = root.width.takeIf { it > 0 } ?: 1080
        val h = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved target/screens/$name.png")
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
