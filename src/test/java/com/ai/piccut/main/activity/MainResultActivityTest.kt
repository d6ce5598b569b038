package com.ai.piccut.main.activity

import adcore.AdManager
import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.database.Cursor
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ai.piccut.R
import com.ai.piccut.main.fragment.MainResultFragment
import com.ai.piccut.waitFor
import com.ai.piccut.WithLocalServer
import com.dralavo.davinci.DavinciResult
import com.drarorex.core.api.TYPlaceholder
import com.fenlatra.ui.view.loading.LoadingDialog
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The result screen as the editor opens it: shows and saves the picture, shares, removes the watermark.
 * Its own sandbox: it starts a LocalServer, and FileProvider keeps the roots of the first data dir it sees.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.ai.piccut.main.activity.MainResultActivity"])
class MainResultActivityTest : WithLocalServer() {
    private val app = RuntimeEnvironment.getApplication()
    private val result = DavinciResult(image("result"), image("clean"), null)

    private fun image(name: String): String {
        val file = File(app.cacheDir, "$name${System.nanoTime()}.png")
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /** Opens the screen with the editor's extras. */
    private fun open(): MainResultActivity {
        val intent = Intent(app, MainResultActivity::class.java)
            .putExtra("extra_output_result", result)
            .putExtra("extra_select_ids", intArrayOf(12))
        return Robolectric.buildActivity(MainResultActivity::class.java, intent).setup().get()
    }

    /** MediaStore entries saved into Pictures/android_ten_media, by file name. */
    private fun saved() = shadowOf(app.contentResolver).insertStatements
        .map { it.contentValues }
        .filter { it.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) == "Pictures/android_ten_media" }
        .map { it.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) }

    @Test
    fun afterThePermissionIsGrantedShowsAndSavesTheResult() {
        // The system's media store as the save uses it (Robolectric's own refuses the type image/*):
        // an insert gives entry 7, whose written bytes are kept.
        val entry = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")
        val gallery = java.io.ByteArrayOutputStream()
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun insert(uri: Uri, values: ContentValues?) = entry
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
            override fun getType(uri: Uri): String? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        shadowOf(app.contentResolver).registerOutputStream(entry, gallery)
        val activity = open()
        assertEquals(0, activity.findViewById<android.view.ViewGroup>(R.id.flContainer).childCount)

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        activity.onRequestPermissionsResult(200, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.supportFragmentManager.fragments.single() is MainResultFragment)
        waitFor { gallery.size() > 0 }
        assertArrayEquals(File(result.resultPath).readBytes(), gallery.toByteArray())
        waitFor { activity.findViewById<ImageView>(R.id.ivResult).drawable != null }
    }

    @Test
    fun recreatingTheScreenKeepsASingleResult() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val intent = Intent(app, MainResultActivity::class.java).putExtra("extra_output_result", result)
        val activity = Robolectric.buildActivity(MainResultActivity::class.java, intent).setup().recreate().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<MainResultFragment>().size)
    }

    /** An icon of the share row: 1 is WhatsApp, 4 is Other. */
    private fun shareItem(activity: MainResultActivity, position: Int): View {
        val row = activity.findViewById<RecyclerView>(R.id.share_recycler)
        row.measure(0, 0)
        row.layout(0, 0, 2000, 200)
        return row.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun sharingToAMissingAppShowsAToast() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val whatsApp = shareItem(open(), 1)

        assertFalse(whatsApp.findViewById<View>(R.id.share_iv).isEnabled)
        whatsApp.performClick()
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sharingToAnInstalledAppSendsItTheSavedPictureAndOtherOffersTheSystemChooser() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open()
        waitFor { saved().isNotEmpty() }
        val whatsApp = shareItem(activity, 1)

        assertTrue(whatsApp.findViewById<View>(R.id.share_iv).isEnabled)
        whatsApp.performClick()
        val send = shadowOf(activity).nextStartedActivity
        assertEquals("com.whatsapp" to Intent.ACTION_SEND, send.`package` to send.action)
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)

        // Other: the system chooser around the same send; each share is counted and reported
        shareItem(activity, 4).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val other = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM), other.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        val stats = File(server.dir, "wellato/reports.log")
        val usage = File(server.dir, "report/events.log")
        waitFor { stats.exists() && stats.readText().contains(Regex("event=PicShare.*key1=Other")) }
        waitFor { usage.exists() && usage.readText().contains("\"id\":12,\"act\":2") }
    }

    @Test
    fun removingTheWatermarkWithoutProPlaysTheRewardAdThenSavesTheCleanPicture() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open()
        waitFor { saved().contains(File(result.resultPath).name) }

        activity.findViewById<View>(R.id.v_bg_no_watermark).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is LoadingDialog)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.v_bg_no_watermark).visibility)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TYPlaceholder.PLAY_MS))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.v_bg_no_watermark).visibility)
        waitFor { saved().contains(File(result.noWatermarkPath).name) }
    }

    @Test
    fun removingTheWatermarkWithNoAdServiceLeavesNoLoadingDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open()
        val field = AdManager::class.java.getDeclaredField("adService").apply { isAccessible = true }
        val service = field.get(AdManager.getInstance())
        field.set(AdManager.getInstance(), null)
        try {
            activity.findViewById<View>(R.id.v_bg_no_watermark).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.v_bg_no_watermark).visibility)
        } finally {
            field.set(AdManager.getInstance(), service)
        }
    }
}
