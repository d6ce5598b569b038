package events

import com.dralavo.davinci.editor.adjust.layers.Layer

/**
 * What the canvas layers report about a gesture or a button on them.
 */
interface LayerListener {
    /** A gesture on the layer starts. */
    fun onLayerParentUpdated(layer: Layer)

    /** A gesture that moved, scaled or rotated the layer ends. */
    fun onLayerParentChanged(layer: Layer)

    /** The layer moves, scales or rotates during a gesture. */
    fun onLayerTransformed(layer: Layer)

    fun onLayerTouchDown(layer: Layer)

    fun onLayerTouchEnd(layer: Layer)

    /** The layer was tapped (text layers: edit). */
    fun onLayerTouchUp(layer: Layer)

    /** Delete button. */
    fun onLayerDeleted(layer: Layer)

    /** Copy button. */
    fun onLayerCopied(layer: Layer)

    /** Flip button. */
    fun onLayerFlipped(layer: Layer)

    fun onLayerSelected(layer: Layer?)
}
