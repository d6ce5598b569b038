/*
 * Static entry points that start the editor activity by path, by image or by material. Only
 * launchWithMaterial validates the option and initializes EditorServices before starting; the
 * other two forward straight to DavinciEditorActivity.
 */
package com.dralavo.davinci

import android.app.Activity
import android.content.Context
import com.dralavo.davinci.editor.EditorServices
import com.dralavo.davinci.editor.pojo.MaterialItem
import java.util.Objects

/**
 * Davinci 处理入口
 *
 */
class DavinciLauncher {

    companion object {
        /**
         * Throws NullPointerException with the given message when segmentClass or imagePickerClass
         * is null.
         */
        fun validateOption(option: DavinciOption) {
            Objects.requireNonNull(option.segmentClass, "DavinciOption.segmentClass can not be null!")

            Objects.requireNonNull(option.imagePickerClass, "DavinciOption.imagePicker can not be null!")
        }

        @JvmStatic
        fun launchWithPath(context: Context, materialItem: MaterialItem, path: String) {
            DavinciEditorActivity.startWithPath(context, materialItem, path)
        }

        @JvmStatic
        fun launchEditorWithImage(activity: Activity, inputImage: String) {
            DavinciEditorActivity.startWithImage(activity, inputImage, true, 8376)
        }

        @JvmStatic
        fun launchWithMaterial(context: Context, option: DavinciOption, materialItem: MaterialItem) {
            // Validation and EditorServices.init run before the activity starts, so an invalid
            // option never launches it.
            validateOption(option)

            EditorServices.init(option)

            DavinciEditorActivity.startWithMaterial(context, materialItem)
        }
    }
}
