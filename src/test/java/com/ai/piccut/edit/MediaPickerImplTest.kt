package com.ai.piccut.edit

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.ai.piccut.waitFor
import com.yy.bimodule.resourceselector.resource.GallerySelectorTest
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity
import com.yy.bimodule.resourceselector.resource.adapter.ResourceAdapter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaPickerImplTest {

    private fun grid(v: View): RecyclerView? = when {
        v is RecyclerView && v.adapter is ResourceAdapter -> v.apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { grid(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun anEditablePickIsCroppedAndItsPathComesBack() {
        val app = RuntimeEnvironment.getApplication()
        com.dralavo.commonutil.system.RuntimeContext.init(app)
        tv.athena.util.RuntimeInfo.appContext(app)
        val photo = File(app.filesDir, "a.png").apply {
            outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        GallerySelectorTest.photos.apply { clear(); add(photo) }
        Robolectric.setupContentProvider(GallerySelectorTest.FakeMediaStore::class.java, "media")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment().also { host.supportFragmentManager.beginTransaction().add(it, "f").commitNow() }

        val picker = MediaPickerImpl()
        picker.startImagePickerForResult(fragment, 0, 7, false, true, 1, 1, arrayListOf(), null, null)
        val pick = shadowOf(host).nextStartedActivityForResult.intent
        val gallery = Robolectric.buildActivity(ResourceSelectorActivity::class.java, pick).setup().get()
        waitFor { grid(gallery.window.decorView)?.adapter?.itemCount == 1 }
        grid(gallery.window.decorView)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val crop = shadowOf(gallery).nextStartedActivityForResult.intent
        val cropper = Robolectric.buildActivity(VEImageCropperActivity::class.java, crop).setup().get()
        waitFor { cropper.cropImageView.drawable != null }
        cropper.findViewById<View>(com.ai.piccut.R.id.ve_image_crop_done).performClick()
        waitFor { cropper.isFinishing }
        shadowOf(gallery).receiveResult(crop, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        waitFor { gallery.isFinishing }

        val path = picker.parseMediaResult(7, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)!!
        assertNotEquals(photo.path, path)
        assertTrue(BitmapFactory.decodeFile(path).width > 0)
        assertEquals(emptyList<Any>(), picker.parseImageResults(7, 0, null))
    }
}
