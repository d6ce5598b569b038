/*
 * ImageView that clips its drawing to a rectangle with optionally rounded corners and can force a
 * square size. Attributes read in init give the radius and say which corners are rounded. onLayout
 * turns the radius into four corner squares with sides of 2 × radius. onDraw traces a closed path
 * through those squares and clips the canvas before the image is drawn. onDraw depends on onLayout
 * having run first, because the squares start at zero.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import com.yy.bi.videoeditor.common.R

open class VeCornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    /**
     * Each rect is the bounding square of one corner's quarter circle and is refilled on every
     * layout.
     */
    private var upperLeftRectF = RectF(0f, 0f, 0f, 0f) //左上
    private var upperRightRectF = RectF(0f, 0f, 0f, 0f) //右上
    private var lowerLeftRectF = RectF(0f, 0f, 0f, 0f) //左下
    private var lowerRightRectF = RectF(0f, 0f, 0f, 0f) //右下

    private var enableLeftTopCorner = true
    private var enableRightTopCorner = true
    private var enableLeftBottomCorner = true
    private var enableRightBottomCorner = true

    /**
     * Corner radius in pixels; the default of 0 shrinks every arc to a point, which leaves a plain
     * rectangular clip.
     */
    private var radius = 0

    private var widthEqualHeight = false

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.VeCornerImageView)

        radius = array.getDimensionPixelSize(R.styleable.VeCornerImageView_radius, 0);
        enableLeftTopCorner = array.getBoolean(R.styleable.VeCornerImageView_enableLeftTopCorner, true);
        enableRightTopCorner = array.getBoolean(R.styleable.VeCornerImageView_enableRightTopCorner, true);
        enableLeftBottomCorner = array.getBoolean(R.styleable.VeCornerImageView_enableLeftBottomCorner, true);
        enableRightBottomCorner = array.getBoolean(R.styleable.VeCornerImageView_enableRightBottomCorner, true);
        widthEqualHeight = array.getBoolean(R.styleable.VeCornerImageView_width_equal_height, false);

        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // The path is reused, so it is emptied first; the outline then runs clockwise from the
        // top-left corner.
        path.rewind()
        if (enableLeftTopCorner) {
            // addArc starts the contour at (0, radius) and ends it at (radius, 0); each later
            // arcTo joins its arc to the last point with a straight edge.
            path.addArc(upperLeftRectF, -180f, 90f)
        } else {
            // A square corner starts the contour at the view's origin instead.
            path.moveTo(upperLeftRectF.left, upperLeftRectF.top)
        }
        if (enableRightTopCorner) {
            path.arcTo(upperRightRectF, -90f, 90f, false)
        } else {
            path.lineTo(upperRightRectF.right, upperRightRectF.top)
        }

        if (enableRightBottomCorner) {
            path.arcTo(lowerRightRectF, 0f, 90f, false)
        } else {
            path.lineTo(lowerRightRectF.right, lowerRightRectF.bottom)
        }

        if (enableLeftBottomCorner) {
            path.arcTo(lowerLeftRectF, 90f, 90f, false)
        } else {
            path.lineTo(lowerLeftRectF.left, lowerLeftRectF.bottom)
        }
        path.close()
        canvas.clipPath(path)

        super.onDraw(canvas)
        // Restoring removes the clip, so it does not carry over to later drawing on this canvas.
        canvas.restore()
    }

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewWidth = width
        viewHeight = height

        upperLeftRectF.left = 0f
        upperLeftRectF.top = 0f
        upperLeftRectF.right = (radius * 2).toFloat()
        upperLeftRectF.bottom = (radius * 2).toFloat()

        // With width 200, height 100 and radius 10, this rect is (180, 0, 200, 20) and the
        // lower-right one is (180, 80, 200, 100).
        upperRightRectF.left = (viewWidth - radius * 2).toFloat()
        upperRightRectF.top = 0f
        upperRightRectF.right = viewWidth.toFloat()
        upperRightRectF.bottom = (radius * 2).toFloat()

        lowerLeftRectF.left = 0f
        lowerLeftRectF.top = (viewHeight - radius * 2).toFloat()
        lowerLeftRectF.right = (radius * 2).toFloat()
        lowerLeftRectF.bottom = viewHeight.toFloat()

        lowerRightRectF.left = (viewWidth - radius * 2).toFloat()
        lowerRightRectF.top = (viewHeight - radius * 2).toFloat()
        lowerRightRectF.right = viewWidth.toFloat()
        lowerRightRectF.bottom = viewHeight.toFloat()
    }

    override fun
        onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (widthEqualHeight) {
            // Height is set to the measured width, so a measured 300×120 becomes 300×300.
            setMeasuredDimension(measuredWidth, measuredWidth)
        }
    }
}
