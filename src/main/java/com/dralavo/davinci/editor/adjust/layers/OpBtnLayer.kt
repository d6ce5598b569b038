/*
 * Adds corner buttons to a layer. drawBorderAndButtons paints a dashed white frame around a given
 * rect with an icon centered on each enabled corner, and hitTestButton maps a touch point to the
 * bit of the button under it, measured around targetRect. Buttons are bit flags in enabledButtons
 * (1 delete, 4 copy, 8 translate, 16 zoom, 32 replace, 64 edit, 128 flip). A subclass overrides
 * enabledButtons to pick its buttons and dispatchAction to act on a bit, which onButtonAction
 * forwards unchanged. Drawing and hit testing share handleRect, moving it to each corner in turn.
 */
package com.dralavo.davinci.editor.adjust.layers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.dralavo.davinci.R

abstract class OpBtnLayer(
        context: Context,
        layerName: String?
) : Layer(context, layerName) {
    /** Handle ic_delete drawable  */
    private val deleteIcon = ContextCompat.getDrawable(context, R.drawable.material_pro_ic_del_layer)!!

    /** Handle ic_copy drawable  */
    private val copyIcon = ContextCompat.getDrawable(context, R.drawable.material_pro_ic_copy_layer)!!

    /** Handle translate drawable (Bottom left)  */
    private val translateIcon = ContextCompat.getDrawable(context, R.drawable.material_pro_ic_translate_layer)!!

    /** Handle zoom drawable (Bottom right)  */
    private val zoomIcon = ContextCompat.getDrawable(context, R.drawable.material_pro_ic_zoom_layer)!!

    /** Handle replace photo drawable  */
    private val replaceIcon = ContextCompat.getDrawable(context, R.drawable.material_pro_ic_replace_layer)!!

    /** Handle edit drawable  */
    private val editIcon = ContextCompat.getDrawable(context, R.drawable.material_pro_ic_edit_layout)!!

    /** Handle flip drawable  */
    private val flipIcon = ContextCompat.getDrawable(context, R.drawable.material_pro_ic_flip_layout)!!

    /**
     * Rect the hit test centers the buttons on; clicks only land on the drawn icons when this
     * matches the rect given to drawBorderAndButtons.
     */
    protected abstract val targetRect: RectF

    /** Delete, copy and zoom buttons. */
    open val enabledButtons: Int
        get() = 1 or 4 or 16

    /**
     * Dispatch a button action to this layer.
     *
     * @param action the id of the pressed button
     */
    abstract fun dispatchAction(action: Int)

    val bitmapPaint = Paint()
    /**
     * Side of each button square in pixels: 30 dp, so 90 px at density 3.
     */
    val baseSize = 30 * density
    private val halfSize: Float
        get() = baseSize / 2
    /**
     * Keeps its baseSize extent and is only moved with offsetTo, so every icon is scaled into a
     * baseSize square and every hit area is baseSize wide.
     */
    private val handleRect = RectF(0f, 0f, baseSize, baseSize)
    private val sourceRect = Rect(0, 0, baseSize.toInt(), baseSize.toInt())

    /**
     * Built on first use: a 1 dp white stroke dashed as 3 dp on, 3 dp off.
     */
    private val rectPaint: Paint by lazy {
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 1 * density
            // Creates a new DashPathEffect with the specified intervals and phase.
            pathEffect = DashPathEffect(floatArrayOf(3 * density, 3 * density), 0F)
        }
    }

    fun onButtonAction(touchMode: Int) {
        dispatchAction(touchMode)
    }

    private fun drawDrawableCentered(canvas: Canvas, drawable: Drawable, x: Float, y: Float) {
        // Only BitmapDrawable icons are drawn; any other drawable kind leaves its corner empty.
        if (drawable is BitmapDrawable) {
            // Kotlin index-set syntax here calls Rect.set(0, 0, width, height), so the whole
            // bitmap is the source.
            sourceRect[0, 0, drawable.bitmap.width] = drawable.bitmap.height
            // Puts the square's top-left half the bitmap's size up and left of (x, y); the bitmap
            // is then scaled into the baseSize square from there.
            handleRect.offsetTo(x - drawable.bitmap.width / 2, y - drawable.bitmap.height / 2)
            canvas.drawBitmap(drawable.bitmap, sourceRect, handleRect, bitmapPaint)
        }
    }

    fun drawBorderAndButtons(canvas: Canvas, rect: RectF) {
        val buttonFlag = enabledButtons
        // With no buttons enabled even the dashed frame is skipped.
        if (buttonFlag == 0) {
            return
        }
        canvas.drawRect(rect, rectPaint)
        if (buttonFlag and 1 != 0) { // Top left -> ic_delete
            drawDrawableCentered(canvas, deleteIcon, rect.left, rect.top)
        }
        if (buttonFlag and 4 != 0) { // Top right -> ic_copy
            drawDrawableCentered(canvas, copyIcon, rect.right, rect.top)
        }
        // Bits 64, 8 and 128 share the bottom-left corner; if several are set, the one drawn later
        // covers the earlier, so this order decides which icon shows.
        if (buttonFlag and 64 != 0) { // Bottom left -> Edit
            drawDrawableCentered(canvas, editIcon, rect.left, rect.bottom)
        }
        if (buttonFlag and 8 != 0) { // Bottom left -> Translate
            drawDrawableCentered(canvas, translateIcon, rect.left, rect.bottom)
        }
        if (buttonFlag and 16 != 0) { // Bottom right -> Zoom
            drawDrawableCentered(canvas, zoomIcon, rect.right, rect.bottom)
        }
        if (buttonFlag and 128 != 0) { // Bottom left -> 水平翻转
            drawDrawableCentered(canvas, flipIcon, rect.left, rect.bottom)
        }
        // Shares the top-right corner with copy and is drawn after it, so replace covers copy when
        // both bits are set.
        if (buttonFlag and 32 != 0) { // Top right -> Replace photo
            drawDrawableCentered(canvas, replaceIcon, rect.right, rect.top)
        }
    }

    /**
     * Hit test cheapy button rects.
     *
     * @param x x of the touch
     * @param y y of the touch
     * @return the handle id, or 0 if nothing was hit
     */
    fun hitTestButton(x: Float, y: Float): Int {
        val buttonFlag = enabledButtons
        if (buttonFlag == 0) {
            return 0
        }
        // Tests bits in the order 1, 4, 8, 16, 32, 64, 128 and returns the first hit, so copy (4)
        // wins over replace (32) at top right, and translate (8) wins over edit and flip at bottom
        // left.
        val tmpRect = targetRect
        if (buttonFlag and 1 != 0) {  // 删除按钮
            // Hit area is centered on the corner: with baseSize 90 and a rect at left 100, top
            // 200, delete answers for x 55..145 and y 155..245.
            handleRect.offsetTo(tmpRect.left - handleRect.width() / 2, tmpRect.top - handleRect.height() / 2)
            if (handleRect.contains(x, y)) {
                return 1
            }
        }
        if (buttonFlag and 4 != 0) {  // 复制按钮
            handleRect.offsetTo(tmpRect.right - handleRect.width() / 2, tmpRect.top - handleRect.height() / 2)
            if (handleRect.contains(x, y)) {
                return 4
            }
        }
        if (buttonFlag and 8 != 0) {  // 左下角的平移按钮
            handleRect.offsetTo(tmpRect.left - handleRect.width() / 2, tmpRect.bottom - handleRect.height() / 2)
            if (handleRect.contains(x, y)) {
                return 8
            }
        }
        if (buttonFlag and 16 != 0) {  // 右下角的缩放按钮, 缩放/旋转
            handleRect.offsetTo(tmpRect.right - handleRect.width() / 2, tmpRect.bottom - handleRect.height() / 2)
            if (handleRect.contains(x, y)) {
                return 16
            }
        }
        if (buttonFlag and 32 != 0) { // 替换
            handleRect.offsetTo(tmpRect.right - handleRect.width() / 2, tmpRect.top - handleRect.height() / 2)
            if (handleRect.contains(x, y)) {
                return 32
            }
        }
        if (buttonFlag and 64 != 0) { // 编辑按钮
            handleRect.offsetTo(tmpRect.left - handleRect.width() / 2, tmpRect.bottom - handleRect.height() / 2)
            if (handleRect.contains(x, y)) {
                return 64
            }
        }
        if (buttonFlag and 128 != 0) { // 水平翻转
            handleRect.offsetTo(tmpRect.left - handleRect.width() / 2, tmpRect.bottom - handleRect.height() / 2)
            if (handleRect.contains(x, y)) {
                return 128
            }
        }
        // 0 means no enabled button is under the point.
        return 0
    }
}
