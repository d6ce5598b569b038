package com.alvivel.push

import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore.MediaColumns
import com.ai.piccut.main.viewmodel.MainResultViewModel
import com.dralavo.commonutil.system.RuntimeContext
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MaterialImageProviderTest {
    /** The system's media store as the result screen's save uses it: an entry's bytes go to a file at its relative path. */
    class FileMediaStore : ContentProvider() {
        private var entries = 0L
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val volume = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).parentFile
            val file = File(volume, values!!.getAsString(MediaColumns.RELATIVE_PATH))
            file.mkdirs()
            return ContentUris.withAppendedId(uri, ++entries).also {
                shadowOf(context!!.contentResolver).registerOutputStream(it, FileOutputStream(File(file, values.getAsString(MediaColumns.DISPLAY_NAME))))
            }
        }
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun editsTheResultScreenSavedAreOfferedNewestFirst() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeContext.init(app)
        Robolectric.setupContentProvider(FileMediaStore::class.java, "media")
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).get()
        val saved = (1..3).map { i ->
            val edit = File(app.cacheDir, "edit$i.jpg").apply { writeText("edit $i") }
            MainResultViewModel().saveViaMediaStore(activity, edit.path)
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "android_ten_media/edit$i.jpg")
                .apply { setLastModified(i * 1000L) }
        }
        assertEquals(saved.reversed(), MaterialImageProvider().getLogFiles())
        assertEquals("edit 3", saved.last().readText())
    }
}
