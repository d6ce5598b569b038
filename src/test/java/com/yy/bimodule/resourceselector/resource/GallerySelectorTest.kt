package com.yy.bimodule.resourceselector.resource

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.recyclerview.widget.RecyclerView
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import com.yy.bimodule.resourceselector.resource.loader.LocalResourceLoader
import java.io.File
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GallerySelectorTest {

    /** The device's media store: the photos a user has, as MediaStore's files table lists them. */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val c = MatrixCursor(projection ?: LocalResourceLoader.IMAGE_PROJECTION)
            photos.forEachIndexed { i, f ->
                if (args != null && args[0] != "${if (f.extension == "mp4") MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO else MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}") return@forEachIndexed
                c.addRow(projection!!.map {
                    when (it) {
                        MediaStore.Files.FileColumns._ID -> i + 1L
                        MediaStore.MediaColumns.DATA -> f.path
                        MediaStore.MediaColumns.DATE_MODIFIED -> 1000L - i
                        MediaStore.MediaColumns.SIZE -> f.length()
                        MediaStore.MediaColumns.MIME_TYPE -> if (f.extension == "mp4") "video/mp4" else "image/png"
                        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> f.parentFile!!.name
                        else -> null
                    }
                }.toTypedArray())
            }
            return c
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(photos[uri.lastPathSegment!!.toInt() - 1], ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String = if (photos[uri.lastPathSegment!!.toInt() - 1].extension == "mp4") "video/mp4" else "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    companion object {
        val photos = mutableListOf<File>()
    }

    private fun photo(folder: String, name: String, width: Int = 40, height: Int = 30): File {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, folder).apply { mkdirs() }
        return File(dir, name).apply { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY), "png", this) }
    }

    private fun idle() {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The picker started from an app screen over the device's [photos]. */
    private fun startPicker(vararg shown: File, slots: Int = 0): ResourceSelectorActivity {
        val app = RuntimeEnvironment.getApplication()
        com.dralavo.commonutil.system.RuntimeContext.init(app)
        tv.athena.util.RuntimeInfo.appContext(app)
        photos.clear()
        photos += shown
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val builder = ResourceSelectorHelper.createBuilderFromActivity(host).setMediaType(1).setRequestCode(100)
        if (slots > 0) builder.setShowCamera(true).setMaxCount(slots)
        builder.start()
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(ResourceSelectorActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun picksAPhotoFromTheAlbumByFolder() {
        val activity = startPicker(photo("Camera", "a.png"), photo("Screenshots", "b.png"))
        val grid = findGrid(activity)
        assertEquals(2, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("UNCHECKED_CAST")
        val result = shadowOf(activity).resultIntent.getSerializableExtra("select_result") as ArrayList<LocalResource>
        assertEquals(photos[0].readBytes().size, File(result[0].path).readBytes().size)
    }

    @Test
    fun slotModeTakesPhotosInTurnAndRefusesOneTooLarge() {
        val activity = startPicker(photo("Camera", "a.png"), photo("Camera", "huge.png", 6000, 6000), slots = 3)
        val grid = findGrid(activity)
        val gallery = activity.supportFragmentManager.fragments.filterIsInstance<GallerySelectorFragment>().single()
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals(photos[0].length(), gallery.chooseItems[0].resource!!.fileLength)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertNull(gallery.chooseItems[1].resource)
        assertEquals("This file can't be used", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aBuildOnACursorThatTheLoaderClosedForANewerOneReportsNothing() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val reported = mutableListOf<Any>()
        val loader = LocalResourceLoader(host, LoaderManager.getInstance(host), 1, null)
        loader.imageCallbacks.setCallback { reported.add(it) }
        val replaced = MatrixCursor(LocalResourceLoader.IMAGE_PROJECTION).apply {
            addRow(arrayOf(1L, photo("Camera", "a.png").path, 1000L, 1L, "image/png", "Camera"))
            close()
        }
        loader.imageCallbacks.buildFolders(CursorLoader(host), replaced)
        idle()
        assertFalse(loader.isLoadComplete)
        assertTrue(reported.isEmpty())
    }

    @Test
    fun onlinePicturesAreSavedInTheOnlineImageFolder() {
        com.dralavo.commonutil.system.RuntimeContext.init(RuntimeEnvironment.getApplication())
        val path = Axis.getService(ResourceSelectorService::class.java)!!.createPath(7, "http://x/a.jpg")
        assertEquals("online_image", File(path).parentFile!!.name)
        assertTrue(File(path).name, File(path).name.startsWith("7_") && path.endsWith(".jpg"))
    }

    private fun findGrid(activity: Activity): RecyclerView {
        val out = mutableListOf<RecyclerView>()
        fun walk(v: android.view.View) {
            if (v is RecyclerView && v.adapter?.javaClass?.simpleName == "ResourceAdapter") out += v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out.first()
    }
}
