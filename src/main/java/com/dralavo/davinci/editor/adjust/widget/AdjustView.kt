/*
 * A drawing surface that hands all layer work to a LayerManager and only owns clipping,
 * invalidation and event forwarding. Adding, removing or selecting a layer goes through the
 * manager and then calls invalidate, so onDraw repaints with the manager's current layers. onDraw
 * clips to the edit rectangle from setEditRect before the manager draws. Touch input, size changes
 * and Bundle state saving and restoring are passed straight to the manager. The manager calls back
 * into the view through LayerCallback.
 */
package com.dralavo.davinci.editor.adjust.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.dralavo.davinci.editor.adjust.layers.Layer
import com.dralavo.davinci.editor.adjust.layers.LayerManager
import events.LayerCallback
import events.LayerListener

class AdjustView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle), LayerCallback {

    private var tmpCount: Int = 0

    /**
     * Starts empty, so every layer is clipped away until setEditRect supplies a real area.
     */
    private val clipRect = Rect()
    /**
     * The view passes itself as the LayerCallback, which gives the manager a way to trigger
     * redraw.
     */
    private var layerManager: LayerManager = LayerManager(context, this)

    fun addLayer(layer: Layer) {
        layerManager.addLayer(layer)
        redraw()
    }

    fun getSelectedLayer(): Layer? {
        return layerManager.topVisibleLayer
    }

    fun setSelectedLayer(layer: Layer?) {
        layerManager.selectLayer(layer)
        redraw()
    }

    init {
        isClickable = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Keeping the save count lets restoreToCount undo this clip even if drawLayers leaves
        // extra saves on the canvas stack.
        tmpCount = canvas.save()
        canvas.clipRect(clipRect)
        layerManager.drawLayers(canvas)
        canvas.restoreToCount(tmpCount)
    }

    override fun onLayerSelected(oldlayer: Layer?, newlayer: Layer?) {
    }

    // Hook called before the layers learn the new size; nothing to adjust here.
    fun onSizeAdjusted() {
    }

    fun onRestoreInstanceStateSerializable(savedInstanceState: Bundle) {
        layerManager.restoreState(savedInstanceState)
    }

    fun onSaveInstanceStateSerializable(outState: Bundle) {
        layerManager.saveState(outState)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The hook runs before the manager gets the new size, so anything it changes is in place
        // when the layers are resized.
        onSizeAdjusted()

        layerManager.onSizeChanged(w, h)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        layerManager.onTouchEvent(event, event.x, event.y)
        redraw()
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true
    }

    override fun redraw() {
        invalidate()
    }

    fun removeLayer(layer: Layer) {
        layerManager.removeLayer(layer)
        redraw()
    }

    fun resetLayers() {
        // The new manager starts from its own defaults, so a listener or bring-to-front flag set
        // earlier stays on the old instance and must be set again.
        layerManager = LayerManager(context, this)
    }

    fun setEditRect(rect: Rect) {
        clipRect.set(rect)
        redraw()
    }

    fun setIsMoveSelectedLayerToTop(bringToFront: Boolean) {
        layerManager.bringToFrontOnSelect = bringToFront
    }

    fun setOnLayerChangedListener(listener: LayerListener?) {
        layerManager.listener = listener
    }
}
