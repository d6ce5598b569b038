package com.dralavo.davinci.editor.adjust.layers

import android.content.Context

class TextLayer(context: Context, id: String?) : StickerLayer(context, id) {

    /**
     * Reports deletion to the listener. This replaces the StickerLayer behaviour, which is not
     * called here.
     */
    fun onDeleted() {
        listener?.onLayerDeleted(this)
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

    /** Delete, copy, zoom and edit (85): a text layer shows the edit button in place of flip. */
    override val enabledButtons: Int
        get() = 85
}
