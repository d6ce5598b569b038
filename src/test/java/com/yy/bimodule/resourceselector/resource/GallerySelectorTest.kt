package com.yy.bimodule.resourceselector.resource

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import com.yy.bimodule.resourceselector.resource.loader.LocalResourceLoader
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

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
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    companion object {
        val photos = mutableListOf<File>()
    }

    private fun photo(folder: String, name: String): File {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, folder).apply { mkdirs() }
        return File(dir, name).apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun idle() {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun picksAPhotoFromTheAlbumByFolder() {
        val app = RuntimeEnvironment.getApplication()
        com.dralavo.commonutil.system.RuntimeContext.init(app)
        tv.athena.util.RuntimeInfo.appContext(app)
        photos.clear()
        photos += photo("Camera", "a.png")
        photos += photo("Screenshots", "b.png")
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ResourceSelectorHelper.createBuilderFromActivity(host).setMediaType(1).setRequestCode(100).start()
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        val controller = Robolectric.buildActivity(ResourceSelectorActivity::class.java, intent).setup()
        idle()

        val grid = findGrid(controller.get())
        assertEquals(2, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()

        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
        @Suppress("UNCHECKED_CAST")
        val result = shadowOf(controller.get()).resultIntent.getSerializableExtra("select_result") as ArrayList<LocalResource>
        assertEquals(photos[0].readBytes().size, File(result[0].path).readBytes().size)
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
