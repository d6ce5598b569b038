/*
 * Defines the base for editor layers: a subclass supplies drawing, touch hit testing, selection
 * and touch handling. The base holds the active flag, the display density and an optional
 * LayerListener that subclasses notify of changes. The hooks for touch phases, state saving and
 * parent or selection changes do nothing unless overridden.
 */
package com.dralavo.davinci.editor.adjust.layers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.view.MotionEvent
import events.LayerListener

abstract class Layer(
        protected val context: Context,
        /** Name of this layer.  */
        layerName: String?
) {
    open var active = false

    /**
     * Pixels per dp, used by subclasses to turn dp sizes into pixels.
     */
    val density: Float = context.resources.displayMetrics.density

    private val matrix = Matrix()

    /**
     * Drawing goes straight to onDraw, so a subclass only overrides onDraw.
     */
    fun draw(canvas: Canvas) {
        onDraw(canvas)
    }

    abstract fun onDraw(canvas: Canvas)

    abstract fun containsTouch(event: MotionEvent): Boolean

    abstract fun select(isSelected: Boolean)

    open fun onTouchStart(event: MotionEvent) {
    }

    open fun onMove(event: MotionEvent) {
    }

    open fun onTouchEnd(event: MotionEvent) {
    }

    open fun onSaveState(outState: Bundle) {
    }

    open fun onRestoreState(savedInstanceState: Bundle) {
    }

    /**
     * Handles a touch event on this layer.
     *
     * @param event the touch event
     */
    abstract fun onTouch(event: MotionEvent)

    open fun onParentChanged(parent: Layer?) {
        // do nothing
    }

    open fun onSelectionChanged(selected: Layer?) {
    }

    var listener: LayerListener? = null
}
