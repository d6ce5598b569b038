package com.dralavo.davinci.editor.adjust.layers

import android.content.Context

class PortraitLayer(
    context: Context, id: String?
) : StickerLayer(context, id) {

    /** Delete, zoom and flip (145): a portrait has no copy button. */
    override val enabledButtons: Int
        get() = 145
}
