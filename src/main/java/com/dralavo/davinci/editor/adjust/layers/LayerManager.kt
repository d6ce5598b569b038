/*
 * Keeps an ordered list of layers, routes touch events to them, tracks which one is selected and
 * reports selection changes. A down event goes to dispatchDown, which picks the active layer by
 * hit-testing from the end of the list backwards. notifySelection can then reorder the list, calls
 * onSelectionChanged on every layer, and informs both the callback and the listener. Later events
 * in the same gesture reach the active layer directly only when previousLayer equals activeLayer,
 * and every layer also receives move and up events. Because the list is a CopyOnWriteArrayList,
 * the remove and add in notifySelection do not disturb a loop that is already iterating.
 */
package com.dralavo.davinci.editor.adjust.layers

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.view.MotionEvent
import events.LayerCallback
import events.LayerListener
import java.util.concurrent.CopyOnWriteArrayList

class LayerManager(val context: Context, val callback: LayerCallback) {
    /**
     * Whether the selected layer should be moved to the top
     */
    var bringToFrontOnSelect = false
    /**
     * List order is draw order: index 0 is drawn first, and the last element is drawn last and
     * hit-tested first in dispatchDown.
     */
    val layers = CopyOnWriteArrayList<Layer>()
    var activeLayer: Layer? = null
    /**
     * Holds the old activeLayer each time selection is recomputed, so after a down it equals
     * activeLayer whenever the down hit the layer that was already active.
     */
    var previousLayer: Layer? = null
    var listener: LayerListener? = null

    fun addLayer(layer: Layer) {
        // The layer takes the listener set at add time; assigning this manager's listener later
        // does not push the new value to it here.
        layer.listener = listener
        layers.add(layer)
        layers.indexOf(layer)
    }

    /**
     * In this step, we only calculate active layer.
     */
    fun dispatchDown(event: MotionEvent, x: Float, y: Float) {
        var hit = false

        //first step, detect whether a tool button selected, if it is, use the currently selected layer
        if (activeLayer != null && activeLayer!!.containsTouch(event)) {
            for (layer in layers) {
                if (layer != null && layer != activeLayer) {
                    layer.select(false)
                }
            }
            hit = true
            previousLayer = activeLayer
        } else {
            //detect a layer from the top down
            for (i in layers.indices.reversed()) {
                if (hit) {
                    layers[i]?.select(false)
                } else {
                    if (layers[i]?.containsTouch(event) == true) {
                        layers[i]?.select(true) // hit
                        hit = true
                        previousLayer = activeLayer
                        activeLayer = layers[i]
                    } else {
                        layers[i]?.select(false)
                    }
                }
            }
        }
        if (hit) {
            notifySelection(activeLayer, previousLayer)

            //send event
            activeLayer?.onTouch(event)
        } else {
            // No layer was hit, so the selection is cleared and listeners receive null as the new
            // layer.
            previousLayer = activeLayer
            activeLayer = null
            notifySelection(null, previousLayer)
        }
    }

    fun drawLayers(canvas: Canvas) {
        for (layer in layers) {
            if (layer?.active == true) {
                layer.draw(canvas)
            }
        }
    }

    /**
     * Searches from index 0, the first layer drawn, and returns the first selected layer found.
     */
    val topVisibleLayer: Layer?
        get() = layers.firstOrNull { it?.active == true }

    fun notifySelection(currentLayer: Layer?, previousLayer: Layer?) {
        // With bringToFrontOnSelect, the chosen layer moves to the end of the list, so it is drawn
        // last and tested first on the next down.
        if (bringToFrontOnSelect && currentLayer != null) { //bring to front
            layers.remove(currentLayer)
            layers.add(currentLayer)
        }
        for (layer in layers) {
            layer?.onSelectionChanged(currentLayer)
        }
        callback.onLayerSelected(currentLayer, previousLayer)
        listener?.onLayerSelected(currentLayer)
    }

    /**
     * 移动时只需要通知所有layer
     */
    fun dispatchMove(event: MotionEvent) {
        for (layer in layers) {
            layer?.onMove(event)
        }
    }

    /**
     * 抬起时通知所有layer
     */
    fun dispatchUp(event: MotionEvent) {
        for (layer in layers) {
            layer?.onTouchEnd(event)
        }
    }

    fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        for (layer in layers) {
            layer?.onRestoreState(savedInstanceState)
        }
    }

    fun saveState(bundleToSave: Bundle?) {
        if (bundleToSave == null) return
        for (layer in layers) {
            layer?.onSaveState(bundleToSave)
        }
    }

    fun onTouchEvent(event: MotionEvent, x: Float, y: Float) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            dispatchDown(event, x, y)
            return
        }

        //move 事件通知给当前选中tab
        if (previousLayer != null && previousLayer == activeLayer) {
            //有些layer处理需要抬手事件，例如doubleTabLayer
            activeLayer?.onTouch(event)
        }
        // Move and up events go to every layer, not only the active one, and ACTION_POINTER_UP is
        // treated as an up.
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            dispatchMove(event)
        } else if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            dispatchUp(event)
        }
    }

    /**
     * Removing a layer that is not active only changes the list and sends no notification.
     */
    fun removeLayer(layer: Layer) {
        layers.remove(layer)

        //1.current selected layer is removed, set activeLayer null
        if (activeLayer == layer) {
            previousLayer = activeLayer
            activeLayer = null
            notifySelection(null, previousLayer)
        }
    }

    fun onSizeChanged(w: Int, h: Int) {}

    /**
     * Selection flags are updated even if toSelect is not in the list. In that case activeLayer
     * stays null, while notifySelection still receives toSelect.
     */
    fun selectLayer(toSelect: Layer?) {
        for (layer in layers) {
            if (layer != null && toSelect == layer) layer.select(true) else if (layer != null) layer.select(false)
        }
        previousLayer = activeLayer
        activeLayer = null
        if (toSelect != null && layers.contains(toSelect)) {
            activeLayer = toSelect
        }
        notifySelection(toSelect, previousLayer)
    }
}
