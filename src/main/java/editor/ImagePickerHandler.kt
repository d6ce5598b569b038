package editor

import android.content.Intent
import android.util.Size
import androidx.fragment.app.Fragment
import com.dralavo.davinci.EditorCallback
import com.yy.bimodule.resourceselector.resource.ResourceSelectorHelper

/**
 * The app's image picker for the editor (DavinciOption.imagePickerClass): opens the resource
 * selector for one photo and reads the picked path back from the activity result.
 */
class ImagePickerHandler : EditorCallback {

    override fun onEditorResult(fragment: Fragment, backAction: Int, saveToAlbum: Boolean, mediaType: Int,
                                isVideo: Boolean, videoSize: Size, fillFlag: List<Boolean>?, videoLevel: Int) {
        pick(fragment, fillFlag, videoLevel)
    }

    override fun onEditorResultWithScale(fragment: Fragment, backAction: Int, saveToAlbum: Boolean, mediaType: Int,
                                         isVideo: Boolean, scale: Float, path: String?, fillFlag: List<Boolean>?,
                                         videoLevel: Int) {
        pick(fragment, fillFlag, videoLevel)
    }

    /** Opens the selector with its crop step on the given image; the cropped path comes back as the result. */
    override fun onEditorPreview(fragment: Fragment, tmpFolderType: String, isVideo: Boolean, videoSize: Size,
                                 fillFlag: List<Boolean>?, videoLevel: Int) {
        ResourceSelectorHelper.createBuilderFromFragment(fragment)
            .setMediaType(1)
            .setCropSize(videoSize.width, videoSize.height)
            .setSelectedFlags(fillFlag)
            .setRequestCode(videoLevel)
            .startCropper()
    }

    override fun parseResultText(requestCode: Int, resultCode: Int, data: Intent?): String? {
        return ResourceSelectorHelper.getResultResources(resultCode, data)?.firstOrNull()?.path
    }

    private fun pick(fragment: Fragment, fillFlag: List<Boolean>?, requestCode: Int) {
        ResourceSelectorHelper.createBuilderFromFragment(fragment)
            .setMediaType(1)
            .setMaxCount(1)
            .setSelectedFlags(fillFlag)
            .setRequestCode(requestCode)
            .start()
    }
}
