package com.dralavo.davinci.editor

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import java.io.File

/**
 * Keeps the Application context, which outlives any single activity.
 */
class MaterialViewModel(context: Application) : AndroidViewModel(context) {

    private val application: Application = context

    init {
        // Builds the crop input path; the result is not used
        context.applicationContext.filesDir.absolutePath + File.separator + "inputCrop"
    }
}
