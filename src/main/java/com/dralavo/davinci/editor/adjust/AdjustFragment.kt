/*
 * Hosts an AdjustView that draws one movable layer per effect over a background video and relays
 * layer gestures to the parent fragment as effect events. Each added EffectWrapper is kept in a
 * list and mapped to the layer built for it, and every layer event is mapped back to its effect
 * before the Callback is called. Layers are placed relative to an edit rect, which needs both the
 * background size from setBackgroundSize and a laid-out view. Effects added before then wait in a
 * queue and are added in order once calcEditRect succeeds. The parent fragment must implement
 * Callback.
 */
package com.dralavo.davinci.editor.adjust

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.BaseFragment
import com.dralavo.davinci.editor.adjust.layers.Layer
import com.dralavo.davinci.editor.adjust.layers.LayerFactory
import com.dralavo.davinci.editor.adjust.layers.RotatableLayer
import com.dralavo.davinci.editor.adjust.layers.StickerLayer
import com.dralavo.davinci.editor.adjust.widget.AdjustView
import com.dralavo.davinci.editor.pojo.EffectWrapper
import app.jalvevan.StatsManager
import events.LayerListener
import java.util.LinkedList
import kotlin.math.min
import tv.athena.klog.api.KLog

/**
 * 画面预览编辑页面
 */
class AdjustFragment : BaseFragment(), LayerListener {

    /**
     * The list keeps the order in which effects were added, and the map pairs each effect with its
     * layer. findEffectOf searches the map by layer, and the track lookups search by the effect's
     * text.
     */
    internal val effectWrappers = ArrayList<EffectWrapper>()
    internal val effectMap = HashMap<EffectWrapper, Layer>()

    /**
     * These hold the background video size. They stay 0 until setBackgroundSize is called, and
     * calcEditRect does nothing while either one is 0 or less.
     */
    private var bgVideoWidth = 0
    private var bgVideoHeight = 0

    /**
     * This is the area of the AdjustView that the scaled video covers. Every LayerFactory call
     * gets it, with the video size, to convert between view and video coordinates.
     */
    private val editRect = Rect(0, 0, 0, 0)
    /**
     * This becomes true once the edit rect has been computed. Nothing in this class sets it back
     * to false, so after clearLayers new effects are added at once instead of being queued.
     */
    private var editRectReady = false
    /**
     * This snapshot is taken in onLayerParentUpdated and reported as the before state in
     * onLayerParentChanged.
     */
    private var parentEffect: EffectWrapper? = null

    // Effects added before the edit rect is known; added once it is calculated
    private val pendingEffects = LinkedList<PendingEffect>()

    /**
     * If the view has not been created yet, this does nothing.
     */
    fun setMoveSelectedToTop(isMoveToTop: Boolean) {
        val adjustView = view?.findViewById<AdjustView>(R.id.adjustView)
        adjustView?.apply {
            setIsMoveSelectedLayerToTop(isMoveToTop)
        }
    }

    interface Callback {
        fun onEffectTouchDown(effectWrapper: EffectWrapper)
        fun onEffectTransformed(effectWrapper: EffectWrapper)
        fun onEffectFlipped(effectWrapper: EffectWrapper)
        fun onEffectDeleted(effectWrapper: EffectWrapper)
        fun onEffectTouchUp(effectWrapper: EffectWrapper)
        fun onSelectionChanged(selectedEffect: EffectWrapper?)
        fun onEffectCopied(effectWrapper: EffectWrapper)
        fun onEffectParentChanged(
            parentEffect: EffectWrapper?,
            currentEffect: EffectWrapper,
        )
    }

    /**
     * The callback is set in onAttach and cleared in onDetach. While it is null, every layer event
     * is dropped.
     */
    private var callback: Callback? = null

    /**
     * 重置编辑视图
     */
    fun clearLayers() {
        // The listener is registered again after the layers are reset. Calling this without a view
        // throws from requireView.
        effectWrappers.clear()
        effectMap.clear()

        val adjustView = requireView().findViewById<AdjustView>(R.id.adjustView)
        adjustView.apply {
            setSelectedLayer(null)
            resetLayers()
            setOnLayerChangedListener(this@AdjustFragment)
        }
    }

    /**
     * 通过effect定位layer
     */
    fun selectLayerOf(effectWrapper: EffectWrapper?) {
        // A null or unknown effect maps to a null layer, which is passed to setSelectedLayer the
        // same way clearLayers clears the selection.
        val layer = effectMap[effectWrapper]
        val adjustView = requireView().findViewById<AdjustView>(R.id.adjustView)
        adjustView.setSelectedLayer(layer)
    }

    /**
     * 通过trackName选中指定effect
     */
    fun selectEffectByTrack(trackName: String) {
        // This matches on text and takes the first hit in HashMap order, so with duplicate texts
        // which effect is picked is not defined.
        val effectWrapper = effectMap.keys.firstOrNull { it.text == trackName }
        if (effectWrapper != null) {
            selectLayerOf(effectWrapper)
        }
    }

    /**
     * 通过trackId删除指定的effect
     */
    fun removeEffectByTrackId(trackId: String) {
        // This searches the ordered list from the end, so with duplicate texts the most recently
        // added effect is removed.
        val effectWrapper = effectWrappers.lastOrNull { it.text == trackId }
        if (effectWrapper != null) {
            removeEffect(effectWrapper)
        }
    }

    /**
     * The view is touched only when a layer was mapped. No callback is sent for this removal.
     */
    private fun removeEffect(effectWrapper: EffectWrapper) {
        effectWrappers.remove(effectWrapper)
        val layer = effectMap.remove(effectWrapper)
        if (layer != null) {
            requireView().findViewById<AdjustView>(R.id.adjustView).removeLayer(layer)
        }
    }

    /**
     * Remembers the effect as it is when a gesture starts, so that onLayerParentChanged can report
     * the state before and after it.
     */
    override fun onLayerParentUpdated(layer: Layer) {
        // updateLayerTransform first writes the layer's current transform into the effect, so the
        // copy holds its state at this moment.
        val effectWrapper = updateLayerTransform(layer)
        parentEffect = effectWrapper?.copy()
    }

    /**
     * The callback gets a copy of the layer's effect as it is now; a layer with no effect reports
     * nothing.
     */
    override fun onLayerParentChanged(layer: Layer) {
        // If no snapshot was taken earlier, parentEffect is null and is passed on as null.
        val effectWrapper = updateLayerTransform(layer)
        val parent = effectWrapper?.copy()
        if (parent != null) {
            val current = parent.copy()
            if (current != null) {
                callback?.onEffectParentChanged(parentEffect, current)
            }
        }
    }

    override fun onLayerTransformed(layer: Layer) {
        val effectWrapper = updateLayerTransform(layer)
        if (effectWrapper != null) {
            callback?.onEffectTransformed(effectWrapper)
        }
    }

    /**
     * For a StickerLayer, the layer's transform is written into endKeyframe and startKeyframe. Any
     * other RotatableLayer is written only when both keyframes are non-null. Other layer kinds are
     * left unchanged. The result is the layer's effect, or null when the layer is not in
     * effectMap.
     */
    private fun updateLayerTransform(layer: Layer): EffectWrapper? {
        var effectWrapper = findEffectOf(layer)
        if (effectWrapper != null) {
            if (layer is StickerLayer) {
                LayerFactory.normalizeTransforms(
                    effectWrapper.endKeyframe,
                    effectWrapper.startKeyframe,
                    layer,
                    editRect,
                    bgVideoWidth,
                    bgVideoHeight
                )
            } else {
                if (layer is RotatableLayer) {
                    val transformParam = effectWrapper.endKeyframe
                    val dimenParam = effectWrapper.startKeyframe
                    if (transformParam == null || dimenParam == null) {
                        return effectWrapper
                    }
                    LayerFactory.normalizeTransforms(
                        transformParam,
                        dimenParam,
                        layer,
                        editRect,
                        bgVideoWidth,
                        bgVideoHeight
                    )
                }
            }
            return effectWrapper
        }
        return effectWrapper
    }

    /**
     * This and the other touch, delete, copy and flip handlers send nothing for layers that are
     * not in effectMap.
     */
    override fun onLayerTouchDown(layer: Layer) {
        val effectWrapper = findEffectOf(layer)
        if (effectWrapper != null) {
            callback?.onEffectTouchDown(effectWrapper)
        }
    }

    /**
     * Touch end and touch up both report onEffectTouchUp.
     */
    override fun onLayerTouchEnd(layer: Layer) {
        val effectWrapper = findEffectOf(layer)
        if (effectWrapper != null) {
            callback?.onEffectTouchUp(effectWrapper)
        }
    }

    override fun onLayerTouchUp(layer: Layer) {
        val effectWrapper = findEffectOf(layer)
        if (effectWrapper != null) {
            callback?.onEffectTouchUp(effectWrapper)
        }
    }

    override fun onLayerDeleted(layer: Layer) {
        val effectWrapper = findEffectOf(layer)
        if (effectWrapper != null) {
            callback?.onEffectDeleted(effectWrapper)
        }
    }

    override fun onLayerCopied(layer: Layer) {
        val effectWrapper = findEffectOf(layer)
        if (effectWrapper != null) {
            callback?.onEffectCopied(effectWrapper)
        }
    }

    override fun onLayerFlipped(layer: Layer) {
        val effectWrapper = findEffectOf(layer)
        if (effectWrapper != null) {
            callback?.onEffectFlipped(effectWrapper)
        }
    }

    /**
     * A null layer is reported as a null selection. A layer with no mapped effect is not reported.
     */
    override fun onLayerSelected(layer: Layer?) {
        if (layer == null) {
            callback?.onSelectionChanged(null)
            return
        }
        val effectWrapper = findEffectOf(layer)
        if (effectWrapper != null) {
            callback?.onSelectionChanged(effectWrapper)
        }
    }

    /**
     * This is a linear scan over the map that compares layers with ==, which calls equals.
     */
    private fun findEffectOf(layer: Layer): EffectWrapper? {
        for (entry in effectMap) {
            if (entry.value == layer) {
                return entry.key
            }
        }
        return null
    }

    /**
     * If the view has not been laid out yet, calcEditRect only logs. The one-shot layout listener
     * set in onViewCreated computes the rect later.
     */
    fun setBackgroundSize(width: Int, height: Int) {
        bgVideoWidth = width
        bgVideoHeight = height
        calcEditRect()
    }

    // Fits the background video into the adjust view, centered
    private fun calcEditRect() {
        if (bgVideoWidth > 0 && bgVideoHeight > 0) {
            val adjustView = view?.findViewById<AdjustView>(R.id.adjustView)
            if (adjustView != null && adjustView.width > 0 && adjustView.height > 0) {
                adjustView.apply {
                    // The smaller ratio keeps the whole video visible. For example, a 1080x1920
                    // view and a 1920x1080 video give a scale of min(0.5625, 1.78) = 0.5625, so
                    // the rect is 1080x607. Offsetting it to (540-540, 960-303) places it at
                    // (0,657)-(1080,1264).
                    val scale = min(width * 1.0f / bgVideoWidth, height * 1.0f / bgVideoHeight)
                    editRect.set(0, 0, (bgVideoWidth * scale).toInt(), (bgVideoHeight * scale).toInt())
                    editRect.offsetTo(
                        width / 2 - editRect.width() / 2,
                        height / 2 - editRect.height() / 2
                    )
                    setEditRect(editRect)
                }

                // Queued effects can be built only now, because their layers are placed inside
                // editRect.
                editRectReady = true
                flushPendingEffects()
                return
            }
        }
        // This is reached when either video size is missing or the view has no size yet. Queued
        // effects keep waiting.
        KLog.i(TAG, "calcEditRect bgVideoWidth=$bgVideoWidth, bgVideoHeight=$bgVideoHeight")
    }

    /**
     * A queued effect is built later by flushPendingEffects. Otherwise the new layer is added and
     * selected right away, so the last effect added ends up selected.
     */
    fun addEffect(effectWrapper: EffectWrapper) {
        if (!editRectReady) {
            // The lock covers only the queue, not effectWrappers or effectMap.
            synchronized(pendingEffects) { pendingEffects.offer(PendingEffect(effectWrapper)) }
            return
        }
        effectWrappers.add(effectWrapper)
        // Track type 2 (text) builds a text layer, 3 (the main track's portrait) a portrait layer
        // and 0 a double layer; every other type, including unknown ones, becomes a sticker layer.
        val layer: RotatableLayer = when (effectWrapper.layerIndex) {
            2 -> {
                LayerFactory.createTextLayer(
                    requireContext(),
                    effectWrapper,
                    editRect,
                    bgVideoWidth,
                    bgVideoHeight
                )
            }
            3 -> {
                LayerFactory.createPortraitLayer(
                    requireContext(),
                    effectWrapper,
                    editRect,
                    bgVideoWidth,
                    bgVideoHeight
                )
            }
            0 -> {
                LayerFactory.createDoubleLayer(
                    requireContext(),
                    effectWrapper, editRect, bgVideoWidth, bgVideoHeight
                )
            }
            else -> {
                LayerFactory.createStickerLayer(
                    requireContext(),
                    effectWrapper, editRect, bgVideoWidth, bgVideoHeight
                )
            }
        }
        // The effect is mapped before the layer goes into the view, so any listener call made
        // while it is added or selected can already resolve the effect through findEffectOf.
        effectMap[effectWrapper] = layer
        requireView().findViewById<AdjustView>(R.id.adjustView).apply {
            addLayer(layer)
            setSelectedLayer(layer)
        }
    }

    /**
     * The queue drains in FIFO order. Because editRectReady is already true, each addEffect call
     * builds the layer instead of queuing it again, so the loop ends once the queue is empty.
     */
    private fun flushPendingEffects() {
        editRectReady = true
        synchronized(pendingEffects) {
            while (!pendingEffects.isEmpty()) {
                addEffect(pendingEffects.poll().effectWrapper)
            }
        }
    }

    /**
     * The match is by text. The passed wrapper's values are applied to the existing layer, but the
     * wrapper stored in the map is the one selected. Layers that are not StickerLayer are neither
     * updated nor selected.
     */
    fun updateStickerLayer(effectWrapper: EffectWrapper?) {
        if (effectWrapper == null) {
            return
        }
        val entry = effectMap.entries.firstOrNull { it.key.text == effectWrapper.text } ?: return
        val layer = entry.value
        val wrapper = entry.key

        if (layer is StickerLayer) {
            LayerFactory.applyLayerTransform(
                layer,
                effectWrapper,
                editRect,
                bgVideoWidth,
                bgVideoHeight
            )
            selectLayerOf(wrapper)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment must implement Callback; otherwise this cast throws.
        callback = (parentFragment as Callback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every lookup in this class uses R.id.adjustView, so this layout must contain it.
        return StatsManager.getInstance().createFragmentInflater(this).inflate(
            R.layout.material_pro_fragment_adjust, container, false
        )
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adjustView = requireView().findViewById<AdjustView>(R.id.adjustView)
        adjustView.setOnLayerChangedListener(this)
        // Before the first layout the view's size is 0 and calcEditRect would only log, so the
        // rect is computed on the first layout pass. The listener then removes itself.
        adjustView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                calcEditRect()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This holder is the queue entry for an effect that was added before the edit rect was ready.
     */
    class PendingEffect(val effectWrapper: EffectWrapper)

    companion object {
        private const val TAG = "ProAdjustFragment"
    }
}
