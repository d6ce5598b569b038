package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.View
import com.yy.bi.videoeditor.pojo.InputBean

/**
 * Hands a component's action (choose or crop an input) to the component's callback.
 */
object InputActionHelper {

    interface Callback {
        fun provideContext(): Context

        fun provideInputBean(): InputBean?

        fun hasContent(): Boolean

        fun onAction(type: String)

        fun handleAction(view: View, type: String) {
            onAction(type)
        }
    }
}
