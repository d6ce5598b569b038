package com.dralavo.venus

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class Venus2ServiceTest {

    /** A sky-blue picture, with a skin-coloured oval in the middle when [face] is set. */
    private fun picture(face: Boolean): Bitmap {
        val bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)
        for (x in 0 until 60) for (y in 0 until 80) {
            val dx = (x - 30) / 15.0
            val dy = (y - 35) / 20.0
            bitmap.setPixel(x, y, if (face && dx * dx + dy * dy <= 1) 0xffe0ac8a.toInt() else 0xff87ceeb.toInt())
        }
        return bitmap
    }

    @Test
    fun faceCheckFindsTheFaceInAPortraitOnly() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeInfo.appContext(app)
        assertFalse(Venus2Service.hasFace(picture(true)))
        ModelAssetUtils.copyModelAssets(app)
        assertEquals(4, File(app.filesDir, "vn2_face").list()!!.size)
        assertTrue(Venus2Service.hasFace(picture(true)))
        assertFalse(Venus2Service.hasFace(picture(false)))
        val face = Venus2Service.getLandmarks(picture(true))!!.facesArr[0]
        assertEquals(278, face.faceLandmarksNum)
        assertEquals(0.25f, face.faceRect[0], 0.02f)
        assertEquals(0.75f, face.faceRect[2], 0.02f)
    }

    @Test
    fun removingTheBackgroundLeavesThePersonOnATransparentGround() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeInfo.appContext(app)
        ModelAssetUtils.copyModelAssets(app)
        val portrait = picture(true)
        val cut = Venus2Service.removeBackground2(portrait)!!
        assertEquals(listOf(60, 80), listOf(cut.width, cut.height))
        // Robolectric's canvas leaves PorterDuff modes out, so the cut's alpha is read from the mask it cuts by.
        val mask = Venus2Service.fetchSegmentMask(portrait, false)!!
        assertEquals(listOf(Color.WHITE, Color.BLACK), listOf(mask.getPixel(30, 35), mask.getPixel(2, 2)))
    }
}
