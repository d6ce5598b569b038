package com.dralavo.davinci.editor.adjust.layers

import android.content.Context

class TextLayer(context: Context, id: String?) : StickerLayer(context, id) {

    /**
     * Reports deletion to the listener. This replaces the StickerLayer behaviour, which is not
     * called here.
     */
    fun onDeleted() {
        listener?.onLayerDragged(this)
    }

    /**
     * Action 64 is reported as a tap; every other action keeps the StickerLayer handling.
     */
    override fun dispatchAction(action: Int) {
        if (action == 64) {
            listener?.onLayerTouchUp(this)
        } else {
            super.dispatchAction(action)
        }
    }

    /**
     * Type code 85 identifies text layers.
     */
    fun getLayerType(): Int {
        return 85
    }
}
