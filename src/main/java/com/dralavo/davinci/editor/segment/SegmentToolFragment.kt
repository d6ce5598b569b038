/*
 * Hosts the cutout controls (undo, redo, paint, eraser, brush-size seek bar and head crop) and
 * forwards each action to an ISegmentOperateListener. Paint and eraser are kept mutually exclusive
 * through the views' isSelected flags, which getEraserFlag reads back. The undo and redo buttons
 * show availability through isSelected, which onUndoRedoStateChanged updates from outside. Seek
 * bar progress, tool choice and the undo and redo flags go into the saved-state Bundle and are
 * restored in onViewCreated before the click listeners are bound.
 */
package com.dralavo.davinci.editor.segment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.stats.StatsDispatcher
import com.dralavo.davinci.R
import kotlinx.android.synthetic.main.de_fragment_segment_tool.*

/**
 * 描述：扣图工具
 */
class SegmentToolFragment : Fragment(), UndoRedoListener{

    companion object {
        /**
         * Bundle keys that onSaveInstanceState writes and onViewCreated reads back.
         */
        private const val key_seek_bar_num = "save_key_seek_bar_num"
        private const val key_segment_paint_selected = "save_key_segment_paint_selected"
        private const val key_can_undo = "save_key_can_undo"
        private const val key_can_redo = "save_key_can_redo"

        @JvmStatic
        fun createFragment(): SegmentToolFragment {
            return SegmentToolFragment()
        }
    }

    // This must be set through initSegmentOperateListener before any control is used, because
    // reading an unassigned lateinit property throws UninitializedPropertyAccessException.
    private lateinit var segmentOperateListener: ISegmentOperateListener

    fun initSegmentOperateListener(listener: ISegmentOperateListener) {
        segmentOperateListener = listener
    }

    interface ISegmentOperateListener {
        /**
         * 左撤销
         */
        fun onUndo()
        /**
         * 右撤销
         */
        fun onRedo()

        /**
         * 画笔模式
         */
        fun onPaintMode()

        /**
         * 画笔尺寸
         */
        fun onPaintSizeChanged(size: Int)

        /**
         * 橡皮檫
         */
        fun onEraserMode()

        /**
         * 裁剪头像
         */
        fun onCropHead()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.de_fragment_segment_tool, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The synthetic view properties need an existing view, so nothing is saved when the
        // fragment currently has none.
        if (view == null) return
        outState.putInt(key_seek_bar_num, segmentSeekBar.progress)
        outState.putBoolean(key_segment_paint_selected, segmentPaint.isSelected)
        outState.putBoolean(key_can_undo, undoBtn.isSelected)
        outState.putBoolean(key_can_redo, redoBtn.isSelected)
    }

    private fun onUndoClick(v: View) {
        StatsDispatcher.getInstance().onEventWithLabel("Undo", "")
        segmentOperateListener?.onUndo()
    }

    private fun onRedoClick(v: View) {
        StatsDispatcher.getInstance().onEventWithLabel("Redo", "")
        segmentOperateListener?.onRedo()
    }

    private fun onPaintClick(v: View) {
        // Selecting one tool always deselects the other, so getEraserFlag sees a single state.
        segmentPaint.isSelected = true
        segmentEraser.isSelected = false
        segmentOperateListener?.onPaintMode()
    }

    private fun onEraserClick(v: View) {
        segmentPaint.isSelected = false
        segmentEraser.isSelected = true
        segmentOperateListener?.onEraserMode()
    }

    private fun onCropHeadClick(v: View) {
        segmentOperateListener?.onCropHead()
        StatsDispatcher.getInstance().onEventWithLabel("CropHead", "")
    }

    // 0 while the paint tool is selected, 1 for the eraser
    fun getEraserFlag(): Int {
        // For example, after onEraserClick the paint view is not selected, so this returns 1.
        return if (segmentPaint.isSelected) 0 else 1
    }

    private fun bindClickListeners() {
        undoBtn.setOnClickListener { onUndoClick(it) }
        redoBtn.setOnClickListener { onRedoClick(it) }
        segmentPaint.setOnClickListener { onPaintClick(it) }
        segmentEraser.setOnClickListener { onEraserClick(it) }
        segmentSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label follows every progress step, but the size is reported only on release.
                // Dragging from 10 to 30 shows each value yet sends a single
                // onPaintSizeChanged(30).
                progressTv.text = "$progress"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                segmentOperateListener.onPaintSizeChanged(seekBar?.progress as Int)
            }
        })
        segmentHeader.setOnClickListener { onCropHeadClick(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On first creation only the paint view is marked selected.
        if (savedInstanceState == null) {
            segmentPaint.isSelected = true
        } else {
            val seekNum = savedInstanceState.getInt(key_seek_bar_num)
            // Progress is restored before bindClickListeners runs, so no seek bar listener sees
            // the change and the label is set by hand.
            segmentSeekBar.progress = seekNum
            progressTv.text = "$seekNum"
            val segmentPaintSelected = savedInstanceState.getBoolean(key_segment_paint_selected)
            if (segmentPaintSelected) {
                segmentPaint.isSelected = true
                segmentEraser.isSelected = false
            } else {
                segmentPaint.isSelected = false
                segmentEraser.isSelected = true
            }
            // Restores the undo and redo availability flags saved in onSaveInstanceState.
            undoBtn.isSelected = savedInstanceState.getBoolean(key_can_undo)
            redoBtn.isSelected = savedInstanceState.getBoolean(key_can_redo)
        }
        // Listeners are attached only after state restoration, so restoring never triggers
        // listener callbacks.
        bindClickListeners()
    }

    override fun onUndoRedoStateChanged(canUndo: Boolean, canRedo: Boolean) {
        // A flag is written only when it differs from the reported availability.
        if (undoBtn.isSelected != canUndo) undoBtn.isSelected = canUndo
        if (redoBtn.isSelected != canRedo) redoBtn.isSelected = canRedo
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
