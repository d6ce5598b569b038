/*
 * Declares the hooks an editor host implements to receive results, with an Int back action, album
 * flag, media type, video size or scale, and optional fill flags. It also declares a hook to open
 * a preview for a temporary folder type, and one to turn an activity result into text. The nested
 * Placeholder object and the Utils class are empty.
 */
package com.dralavo.davinci

import android.content.Intent
import android.util.Size
import androidx.fragment.app.Fragment

interface EditorCallback {

    /** callback when edition done */
    fun onEditorResult(
            fragment: Fragment,
            backAction: Int,
            saveToAlbum: Boolean,
            mediaType: Int,
            isVideo: Boolean,
            videoSize: Size,
            fillFlag: List<Boolean>?,
            videoLevel: Int
    )

    /** callback when edition done, with scale */
    fun onEditorResultWithScale(
            fragment: Fragment,
            backAction: Int,
            saveToAlbum: Boolean,
            mediaType: Int,
            isVideo: Boolean,
            scale: Float,
            path: String?,
            fillFlag: List<Boolean>?,
            videoLevel: Int
    )

    /**
     * callback when edition require to show preview UI
     */
    fun onEditorPreview(
            fragment: Fragment,
            tmpFolderType: String,
            isVideo: Boolean,
            videoSize: Size,
            fillFlag: List<Boolean>?,
            videoLevel: Int
    )

    /**
     * Takes the request code, result code and possibly null Intent of an activity result and
     * returns text, or null when there is none.
     */
    fun parseResultText(requestCode: Int, resultCode: Int, data: Intent?): String?

    object Placeholder

    class Utils
}
