package com.dralavo.davinci.editor.adjust.layers

import android.content.Context

class TextLayer(context: Context, id: String?) : StickerLayer(context, id) {

    /**
     * Reports deletion to the listener. This replaces the StickerLayer behaviour, which is not
     * called here.
     */
    override fun onDeleted() {
        layerListener?.onLayerDeleted(this)
    }

    /**
     * Action 64 is reported as a tap; every other action keeps the StickerLayer handling.
     */
    override fun onAction(action: Int) {
        if (action == 64) {
            layerListener?.onLayerTapped(this)
        } else {
            super.onAction(action)
        }
    }

    /**
     * Type code 85 identifies text layers.
     */
    override fun getLayerType(): Int {
        return 85
    }
}
