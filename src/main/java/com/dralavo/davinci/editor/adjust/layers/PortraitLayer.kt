package com.dralavo.davinci.editor.adjust.layers

import android.content.Context

class PortraitLayer(
    context: Context, id: String?
) : StickerLayer(context, id) {

    /**
     * Type code 145 tells portrait layers apart from plain sticker layers.
     */
    fun getLayerType(): Int {
        return 145
    }
}
