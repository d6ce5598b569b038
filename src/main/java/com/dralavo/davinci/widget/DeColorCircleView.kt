/*
 * Draws a circular color swatch with an optional ring of strokeColor and strokeWidth. The swatch
 * is a filled circle of color or, when color is exactly transparent, the bitmap_transparent
 * drawable cut to a circle. Each property setter copies the new values into the two paints through
 * updatePaints and then invalidates, so onDraw only reads prepared paints. The clipped bitmap is
 * built on the first transparent draw and rebuilt by onSizeChanged once it exists.
 */
package com.dralavo.davinci.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dralavo.davinci.R

class DeColorCircleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    var position = 0
    private var isTransparent = false

    var strokeColor = 0
        set(value) {
            field = value
            updatePaints()
            invalidate()
        }

    var strokeWidth = 0
        set(value) {
            field = value
            updatePaints()
            invalidate()
        }

    var color: Int = Color.WHITE
        set(value) {
            // Only an exact match counts: 0x00FF0000 also has zero alpha but still draws through
            // the fill paint.
            isTransparent = value == Color.TRANSPARENT
            field = value
            updatePaints()
            invalidate()
        }

    /**
     * color is declared above, so this reads its WHITE default.
     */
    private var paint: Paint = Paint().apply {
        style = Paint.Style.FILL
        color = this@DeColorCircleView.color
        isAntiAlias = true
    }

    private var strokePaint: Paint =Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = this.strokeWidth
        color = strokeColor
    }

    private var bmpTransparent: Bitmap? = null

    public override fun onDraw(canvas: Canvas) {
        if (!isTransparent) {
            // The radius comes from height while the ring below uses width, so the two line up
            // only in a square view.
            canvas.drawCircle(width / 2f, height / 2f, height / 2f, paint)
        } else if (bmpTransparent != null || ensureTransparentBitmap()) {

            canvas.drawBitmap(bmpTransparent!!, 0f, 0f, null)
        }

        if (strokeWidth > 0) {
            // Inset by half the stroke so the ring stays inside the view: 40 px wide with stroke 4
            // gives radius 18, spanning 16 to 20.
            canvas.drawCircle(
                width / 2f,
                height / 2f,
                (width / 2f) - (strokeWidth / 2f),
                strokePaint
            )
        }
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Only a cached bitmap is rebuilt; the return leaves onSizeChanged when the size is
        // unchanged, and with no cache onDraw builds one later.
        bmpTransparent?.run {
            if (width == w && height == h) {
                return
            }

            ensureTransparentBitmap()
        }
    }

    // 透明色时使用：把透明格子背景图裁成圆形
    fun ensureTransparentBitmap(): Boolean {
        val width = this.width
        val height = this.height

        if (width > 0 && height > 0) {
            val tmpBitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
            )
            val blankCanvas = Canvas(tmpBitmap)

            ContextCompat.getDrawable(context, R.drawable.bitmap_transparent)!!.run {
                setBounds(0, 0, width, height)
                draw(blankCanvas)
            }

            val clipBitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
            )
            val clipCanvas = Canvas(clipBitmap)
            bmpTransparent = clipBitmap

            val paint = Paint().apply {
                color = Color.BLACK
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            clipCanvas.drawCircle(
                width / 2f,
                height / 2f,
                height / 2f,
                paint
            )

            val rect = Rect(0, 0, width, height)

            // SRC_IN keeps the drawable's pixels only where the black circle has alpha, so the
            // corners stay transparent.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            clipCanvas.drawBitmap(
                tmpBitmap, rect, rect, paint
            )

            return true
        }

        return false
    }

    fun updatePaints() {
        paint.color = color
        strokePaint.strokeWidth = strokeWidth.toFloat()
        strokePaint.color = strokeColor
    }
}
