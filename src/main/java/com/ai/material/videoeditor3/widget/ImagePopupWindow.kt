/*
 * Shows a small popup with crop and replace actions just above an anchor view, centred
 * horizontally on it, and hands the tag given to show() to a ClickListener before dismissing
 * itself. The content is measured once at construction, so show() can use its size for placement.
 * The other public show methods of PopupWindow are overridden to throw after showing, which leaves
 * show() as the entry point.
 */
package com.ai.material.videoeditor3.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.jalvevan.StatsManager
import com.ai.material.videoeditor3.R

class ImagePopupWindow(context: Context?) : PopupWindow(context) {
   var tag: Any? = null
    var onClickListener: ClickListener? = null

    init {
        val view = StatsManager.getInstance().createInflater(context).inflate(R.layout.video_editor_3_img_pop_window, null, false)
        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0x00000000))
        view.findViewById<View>(R.id.pop_window_crop)
            .setOnClickListener { v: View -> onCropClicked(v) }
        view.findViewById<View>(R.id.pop_window_replace)
            .setOnClickListener { v: View -> onReplaceClicked(v) }
        // UNSPECIFIED specs give the content its natural size, so measuredWidth and measuredHeight
        // are ready before the window is first shown.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
    }

    private fun onCropClicked(v: View) {
        onClickListener?.onCrop(tag)
        dismiss()
    }

    private fun onReplaceClicked(v: View) {
        onClickListener?.onReplace(tag)
        dismiss()
    }

    /**
     * Example: an anchor at x=100 with width 40 and content width 120 gives x = 100 - (60 - 20) =
     * 60, so both centres sit at 140; y is the anchor's top minus the content height.
     */
    fun show(anchorView: View, tag: Any? = null) {
        this.tag = tag
        val contentView = contentView
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        // Calls super directly because this class's own showAtLocation override throws.
        super.showAtLocation(anchorView,
            Gravity.NO_GRAVITY,
            location[0] - (contentView.measuredWidth / 2 - anchorView.width / 2),
            location[1] - contentView.measuredHeight)
    }

    /**
     * Each of these overrides still shows the window through super and then throws, with a message
     * pointing to show().
     */
    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        throw Exception("使用 show() 方法替换")
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        throw Exception("使用 show() 方法替换")
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        throw Exception("使用 show() 方法替换")
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        throw Exception("使用 show() 方法替换")
    }

    interface ClickListener {
        fun onCrop(tag: Any?)
        fun onReplace(tag: Any?)
    }
}
