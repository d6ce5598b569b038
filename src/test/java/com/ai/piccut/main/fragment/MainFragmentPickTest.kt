package com.ai.piccut.main.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ai.piccut.R
import com.ai.piccut.adapter.MainAdapter
import com.ai.piccut.main.activity.MainActivity
import com.ai.piccut.util.isFirstInstall
import com.ai.piccut.waitFor
import com.ai.piccut.WithLocalServer
import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.venus.ModelAssetUtils
import com.yy.bimodule.resourceselector.resource.GallerySelectorTest
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity
import com.yy.bimodule.resourceselector.resource.adapter.ResourceAdapter
import com.yy.bimodule.resourceselector.resource.adapter.ResourceFolderAdapter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Picking a photo as a user does it: home template -> photo picker by folder -> the editor with the picked photo. */
@RunWith(RobolectricTestRunner::class)
class MainFragmentPickTest : WithLocalServer() {
    private fun media(folder: String, name: String) = File(File(RuntimeEnvironment.getApplication().filesDir, folder).apply { mkdirs() }, name).apply {
        // Skin-coloured all over: the home pick asks for a face
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(0xffe0ac8a.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun list(activity: Activity, adapter: Class<*>): RecyclerView {
        fun find(v: View): RecyclerView? = when {
            v is RecyclerView && adapter.isInstance(v.adapter) -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)!!.apply { measure(0, 0); layout(0, 0, 1080, 1920) }
    }

    @Test
    fun templateTapOpensThePickerAgainAfterAnEmptyPickThenThePhotoChosenByFolderOpensTheEditor() {
        GallerySelectorTest.photos.apply { clear(); add(media("Camera", "a.png")); add(media("Screenshots", "b.png")); add(media("Camera", "c.mp4")) }
        Robolectric.setupContentProvider(GallerySelectorTest.FakeMediaStore::class.java, "media")
        ModelAssetUtils.copyModelAssets(RuntimeEnvironment.getApplication()) // as StartActivity does
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = controller.get()
        val grid = home.findViewById<RecyclerView>(R.id.rvMain)
        waitFor { (grid.adapter as MainAdapter).data.any { it.multiItemType == 1 } }
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // Back from the picker with nothing chosen: the picker opens again
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        val pick = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(ResourceSelectorActivity::class.java.name, pick.component!!.className)
        val picker = Robolectric.buildActivity(ResourceSelectorActivity::class.java, pick).setup().get()
        waitFor { list(picker, ResourceAdapter::class.java).adapter!!.itemCount == 2 }
        picker.findViewById<View>(R.id.select_folder_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val folders = list(picker, ResourceFolderAdapter::class.java)
        assertEquals(listOf("Camera", "Screenshots"), (folders.adapter as ResourceFolderAdapter).folders.drop(1).map { it.name }.sorted())
        folders.findViewHolderForAdapterPosition((folders.adapter as ResourceFolderAdapter).folders.indexOfFirst { it.name == "Screenshots" })!!.itemView.performClick()
        waitFor { list(picker, ResourceAdapter::class.java).adapter!!.itemCount == 1 }
        list(picker, ResourceAdapter::class.java).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { picker.isFinishing }

        shadowOf(home).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val editor = shadowOf(home).nextStartedActivity
        assertEquals(DavinciEditorActivity::class.java.name, editor.component!!.className)
        assertEquals(GallerySelectorTest.photos[1].readBytes().size, File(editor.getStringExtra("extra_path")!!).readBytes().size)

        controller.destroy() // home's running flag is static
    }

    /** A first start's home closed before its new-device report (2 s after the templates, on a worker) throws nothing there. */
    @Test
    fun closingHomeAtOnceAfterAFirstStartThrowsNothing() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val grid = controller.get().findViewById<RecyclerView>(R.id.rvMain)
        waitFor { (grid.adapter as MainAdapter).data.any { it.multiItemType == 1 } }
        controller.pause().stop().destroy()
        // The report's block ends, so it clears the first-install flag
        waitFor { !isFirstInstall() }
    }
}
