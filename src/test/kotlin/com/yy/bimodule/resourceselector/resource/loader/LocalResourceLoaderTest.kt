package com.yy.bimodule.resourceselector.resource.loader

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalResourceLoaderTest {

    /** MediaStore's files table with three photos in two albums, newest first. */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val c = MatrixCursor(projection)
            listOf("Camera", "Screenshots", "Camera").forEachIndexed { i, album ->
                c.addRow(projection!!.map {
                    when (it) {
                        MediaStore.Files.FileColumns._ID -> i + 1L
                        MediaStore.MediaColumns.DATE_MODIFIED -> 1000L - i
                        MediaStore.MediaColumns.SIZE -> 100L
                        MediaStore.MediaColumns.MIME_TYPE -> "image/jpeg"
                        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> album
                        else -> null
                    }
                }.toTypedArray())
            }
            return c
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun listsThePhotosAllFirstThenByAlbum() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var folders: List<LocalResourceFolder>? = null
        LocalResourceLoader(activity, LoaderManager.getInstance(activity), 1, null).startLoading { folders = it }
        val end = System.currentTimeMillis() + 5000
        while (folders == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(listOf(3, 2, 1), folders!!.map { it.resources.size })
        assertEquals(listOf("Camera", "Screenshots"), folders!!.drop(1).map { it.name })
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/1", folders!![0].resources[0].path)
    }
}
