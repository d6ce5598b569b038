package com.dralavo.davinci.editor.segment

import com.dralavo.davinci.waitFor
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.davinci.DavinciLauncher
import com.dralavo.davinci.DavinciOption
import com.dralavo.davinci.ImageProcessor
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.EditFragment
import com.dralavo.davinci.editor.EditorServices
import editor.ImagePickerHandler
import editor.SegmentHandler
import ObriLix.ItemRecord
import android.graphics.BitmapFactory
import com.dralavo.venus.ModelAssetUtils
import org.robolectric.shadows.ShadowToast
import java.awt.Color as AwtColor
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo

/** The cut-out editor, opened on a picked photo from the home screen's cut-out entry. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, instrumentedPackages = ["com.dralavo.davinci.editor.segment"])
class SegmentEditorTest {

    private val app = RuntimeEnvironment.getApplication()
    private val photo = File(app.cacheDir, "portrait.png")
    private var segmenter: Class<out ImageProcessor>? = SegmentHandler::class.java

    /** A portrait on a plain ground: a skin-coloured head ([face]) or a head in the shirt's blue, over a blue body. */
    private fun photo(face: Boolean = true): File {
        RuntimeInfo.appContext(app)
        RuntimeContext.init(app)
        ModelAssetUtils.copyModelAssets(app) // as the start screen does
        val image = BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = AwtColor(0xdddddd); fillRect(0, 0, 120, 160)
            color = AwtColor(0x203080); fillOval(20, 95, 80, 60)
            color = AwtColor(if (face) 0xe0ac8a else 0x203080); fillOval(40, 25, 40, 70)
        }
        ImageIO.write(image, "png", photo)
        // As the home screen configures the editor.
        EditorServices.init(DavinciOption().apply {
            intent = Intent(app, Activity::class.java)
            imagePickerClass = ImagePickerHandler::class.java
            segmentClass = segmenter
        })
        return photo
    }

    private fun openCutOut(face: Boolean = true): DavinciEditorActivity {
        photo(face)
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        DavinciLauncher.launchEditorWithImage(home, photo.path)
        return Robolectric.buildActivity(DavinciEditorActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /** A finger drawn across the middle of [view]. */
    private fun stroke(view: GestureImageView) {
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to view.width / 2f, MotionEvent.ACTION_UP to view.width - 10f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, view.height / 2f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun thePhotoIsCutOutAndHandedToTheEditorAsAPngWithItsMask() {
        val editor = openCutOut()
        waitFor { editor.supportFragmentManager.findFragmentById(R.id.editorContainer) is EditFragment }
        val model = ViewModelProvider(editor)[EditActViewModel::class.java]
        val cut = File(model.currImgPath!!)
        assertTrue(cut.name.endsWith("_seg"))
        assertTrue(cut.length() > 0)
        assertEquals(listOf(120, 160), listOf(model.maskBitmap!!.width, model.maskBitmap!!.height))
        // The automatic mask, from the app's segmenter: head and body in it, the ground not.
        val mask = BitmapFactory.decodeFile(ViewModelProvider(editor)[SegmentViewModel::class.java].getSelectedSegment()!!.source)
        assertEquals(listOf(true, true, false), listOf(60 to 55, 60 to 130, 3 to 3).map { (x, y) -> Color.alpha(mask.getPixel(x, y)) > 0 })
    }

    @Test
    fun headModeKeepsTheHeadOfAPortraitAndSaysWhenThereIsNoFace() {
        val item = ItemRecord().apply { name = photo().path }
        val result = SegmentViewModel(app).generateHeadMask(item)
        waitFor { result.value != null }
        assertEquals(0, result.value)
        val mask = BitmapFactory.decodeFile(item.source)
        assertEquals(listOf(0xffaa0000.toInt(), 0), listOf(mask.getPixel(60, 55), mask.getPixel(60, 130)))
        // No face: the cut-out editor (no segmenter here, so it stays open) tells the user.
        segmenter = null
        val editor = openCutOut(face = false)
        val view = editor.findViewById<GestureImageView>(R.id.gestureImageView)
        waitFor { view.drawable != null }
        editor.findViewById<View>(R.id.segmentHeader).performClick()
        val noFace = app.getString(R.string.no_face_tips)
        waitFor { ShadowToast.getTextOfLatestToast() == noFace }
        assertEquals(noFace, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theBrushAndTheEraserDrawStrokesThatUndoTakesBack() {
        // Without a segmenter no mask comes, and the user paints it.
        segmenter = null
        val editor = openCutOut()
        val view = editor.findViewById<GestureImageView>(R.id.gestureImageView)
        waitFor { view.drawable != null && !view.isLayoutRequested }
        val strokes = (view.mMaskOp as MaskDrawLayer).paths
        stroke(view)
        editor.findViewById<View>(R.id.segmentEraser).performClick()
        stroke(view)
        assertEquals(listOf(false, true), strokes.map { it.erase })
        val undo = editor.findViewById<View>(R.id.undoBtn)
        val redo = editor.findViewById<View>(R.id.redoBtn)
        assertEquals(listOf(true, false), listOf(undo.isSelected, redo.isSelected))
        undo.performClick()
        assertEquals(listOf(false), strokes.map { it.erase })
        assertTrue(redo.isSelected)
    }

    @Test
    fun withoutAMaskConfirmHandsThePaintedCutOutToTheEditorAndTheUntouchedPhotoWhenNothingIsPainted() {
        segmenter = null // no mask comes
        fun confirm(paint: Boolean): String {
            val editor = openCutOut()
            val view = editor.findViewById<GestureImageView>(R.id.gestureImageView)
            waitFor { view.drawable != null && !view.isLayoutRequested }
            if (paint) stroke(view)
            editor.findViewById<View>(R.id.confirmSegmentIv).performClick()
            waitFor { editor.supportFragmentManager.findFragmentById(R.id.editorContainer) is EditFragment }
            return ViewModelProvider(editor)[EditActViewModel::class.java].currImgPath!!
        }
        assertEquals(photo.path, confirm(paint = false))
        // Painted: the cut-out, a PNG with alpha (the photo has none).
        val cut = File(confirm(paint = true))
        assertEquals(listOf(true, true), listOf(cut.name.endsWith("_seg"), ImageIO.read(cut).colorModel.hasAlpha()))
    }
}
