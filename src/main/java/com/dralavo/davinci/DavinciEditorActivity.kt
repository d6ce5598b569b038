package com.dralavo.davinci

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.EditFragment
import com.dralavo.davinci.editor.EditorCallback
import com.dralavo.davinci.editor.EditorServices
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.segment.SegmentFragment

/**
 * The editor's host: keeps the picked photo and the material in EditActViewModel, shows the
 * editor (EditFragment) or the cut-out editor (SegmentFragment), and hands the exported images to
 * the result screen named by DavinciOption.intent.
 */
class DavinciEditorActivity : AppCompatActivity(), EditorCallback {

    private val editActViewModel by viewModels<EditActViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(EditorServices.davinciOption?.themeResId ?: R.style.DeAppTheme_FullScreen)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.de_activity_davinci_editor)
        intent.getStringExtra(EXTRA_PATH)?.let { editActViewModel.updateCurrImgPath(it) }
        val material = intent.getSerializableExtra(EXTRA_MATERIAL) as? MaterialItem
        editActViewModel.currMaterial = material
        editActViewModel.portraitItem = material
        EditorServices.getFragmentFactory()?.onActivityEnter(this)
        if (savedInstanceState == null) {
            // Without a photo (push entry) or when asked for, the cut-out editor comes first.
            if (editActViewModel.currImgPath == null || intent.getBooleanExtra(EXTRA_SEGMENT, false)) {
                show(SegmentFragment.newInstance())
            } else {
                show(EditFragment.newInstance(material))
            }
        }
    }

    /** The cut-out editor starts on the picked photo (its view exists once the activity has started). */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val path = editActViewModel.currImgPath ?: return
        if (savedInstanceState == null) (supportFragmentManager.findFragmentById(R.id.editorContainer) as? SegmentFragment)?.addSegmentFromPath(path)
    }

    override fun onDestroy() {
        super.onDestroy()
        EditorServices.getFragmentFactory()?.onActivityExit(this)
        if (isFinishing) EditorServices.getFragmentFactory()?.onActivityRelease(this)
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.editorContainer, fragment).commitAllowingStateLoss()
    }

    private fun editFragment(): EditFragment? =
        supportFragmentManager.findFragmentById(R.id.editorContainer) as? EditFragment

    /** Back from the cut-out editor without a result. */
    fun showEditor() {
        if (editActViewModel.currImgPath == null) finish() else show(EditFragment.newInstance(editActViewModel.currMaterial))
    }

    /** Back from the cut-out editor with the cut-out image and its mask. */
    fun showEditorWithMask(path: String?, tag: String?, mask: Bitmap) {
        editActViewModel.updateMaskBitmap(mask)
        path ?: return showEditor()
        editActViewModel.updateCurrImgPath(path)
        editFragment()?.replaceImage(path, tag ?: "") ?: show(EditFragment.newInstance(editActViewModel.currMaterial))
    }

    /** The editor loaded the picked photo: the template picked on the home grid is applied to it. */
    override fun onClear(type: String) {
        editFragment()?.replaceImage(type, "")
    }

    /** Export done: the watermarked and the plain image, the material ids used, go to the result screen. */
    override fun onSelect(type: String, title: String, path: List<Int>, isRect: Boolean) {
        val resultIntent = EditorServices.davinciOption?.intent ?: return
        val result = DavinciResult(type, title, editActViewModel.currImgPath)
        startActivity(Intent(resultIntent)
            .putExtra(EXTRA_OUTPUT_RESULT, result)
            .putExtra(EXTRA_SELECT_IDS, path.toIntArray()))
    }

    companion object {
        const val EXTRA_OUTPUT_RESULT = "extra_output_result"
        const val EXTRA_SELECT_IDS = "extra_select_ids"
        private const val EXTRA_PATH = "extra_path"
        private const val EXTRA_MATERIAL = "extra_material"
        private const val EXTRA_SEGMENT = "extra_segment"

        @JvmStatic
        fun startWithPath(context: Context, materialItem: MaterialItem, path: String) {
            context.startActivity(Intent(context, DavinciEditorActivity::class.java)
                .putExtra(EXTRA_MATERIAL, materialItem)
                .putExtra(EXTRA_PATH, path))
        }

        @JvmStatic
        fun startWithImage(activity: Activity, path: String, segment: Boolean, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, DavinciEditorActivity::class.java)
                .putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_SEGMENT, segment), requestCode)
        }

        /** A push tap starts it from the application context: then it opens in a new task. */
        @JvmStatic
        fun startWithMaterial(context: Context, materialItem: MaterialItem) {
            val intent = Intent(context, DavinciEditorActivity::class.java).putExtra(EXTRA_MATERIAL, materialItem)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
