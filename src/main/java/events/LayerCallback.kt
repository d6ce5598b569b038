package events

import com.dralavo.davinci.editor.adjust.layers.Layer

/**
 * The view that hosts a LayerManager: told when the selection moves and when to draw again.
 */
interface LayerCallback {
    fun onLayerSelected(oldlayer: Layer?, newlayer: Layer?)

    fun redraw()
}
