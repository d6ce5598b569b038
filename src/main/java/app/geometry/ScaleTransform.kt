/*
 * Works out how an image is scaled and offset to sit inside a view for each Android ScaleType.
 * computeMatrix leaves its result in the mutable offset, scale and fitWidth fields, which callers
 * read afterwards. fitWidth is true when the chosen scale is the width ratio.
 */
package app.geometry

import android.widget.ImageView.ScaleType
import kotlin.math.max

/**
 * Image size transform factors.
 */
class ScaleTransform {
    /**
     * Offsets are in view pixels and are applied after scaling.
     */
    var offsetX = 0.0f

    var offsetY = 0.0f

    var fitWidth = false

    var scaleX = 1.0f

    var scaleY = 1.0f

    fun computeMatrix(
        viewWidth: Float,
        viewHeight: Float,
        imageWidth: Float,
        imageHeight: Float,
        scaleType: ScaleType
    ) {
        // If any dimension is zero, the fields keep their previous values, because reset() is
        // skipped as well.
        if (viewWidth != 0f && viewHeight != 0f &&
            imageWidth != 0f && imageHeight != 0f
        ) {
            // Each branch sets only some fields, so this reset gives the others zero offsets, unit
            // scale and fitWidth false.
            reset()
            val tempXPadding = (viewWidth - imageWidth) / 2f
            val tempYPadding = (viewHeight - imageHeight) / 2f
            val srcWidth = imageWidth
            val srcHeight = imageHeight
            val vWidth = viewWidth
            val vHeight = viewHeight
            val imageAspect = srcWidth / srcHeight
            val viewAspect = vWidth / vHeight
            // Worked numbers used below: view 400x300 and image 800x400 give imageAspect 2,
            // viewAspect about 1.33, ty 0.75 and tx 0.5.
            val ty = vHeight / srcHeight
            val tx = vWidth / srcWidth
            when (scaleType) {
                ScaleType.CENTER -> {
                    offsetX = tempXPadding
                    offsetY = tempYPadding
                }

                ScaleType.CENTER_CROP -> {
                    if (imageAspect > viewAspect) {
                        // Image is wider than view, so scale the height to match the view aspect and
                        // crop the width.
                        fitWidth = false
                        scaleX = ty
                        scaleY = ty
                        // Example: the image is wider, so the scale is 0.75 and offsetX = (400 -
                        // 600) / 2 = -100, an equal crop on both sides.
                        offsetX = (vWidth - srcWidth * ty) / 2
                    } else {
                        // Image is taller than view, so scale the width to match the view aspect and
                        // crop the height.
                        fitWidth = true
                        scaleX = tx
                        scaleY = tx
                        offsetY = (vHeight - srcHeight * tx) / 2
                    }
                }

                // The comparison is strict, so an image the same size as the view on either axis
                // is handled by the fit branch. The fit branch gives scale 1 on that axis.
                ScaleType.CENTER_INSIDE -> if (srcWidth < vWidth && srcHeight < vHeight) {
                    offsetX = tempXPadding
                    offsetY = tempYPadding
                } else {
                    if (imageAspect > viewAspect) {
                        // Image is wider than view, so scale the width to fit the view.
                        fitWidth = true
                        scaleX = tx
                        scaleY = tx
                        // Same numbers as FIT_CENTER. With the example the scale is 0.5 and
                        // offsetY = (300 - 200) / 2 = 50.
                        offsetY = (vHeight - srcHeight * tx) / 2
                    } else {
                        // Image is taller than view, so scale the height to fit the view.
                        fitWidth = false
                        scaleX = ty
                        scaleY = ty
                        offsetX = (vWidth - srcWidth * ty) / 2
                    }
                }

                ScaleType.FIT_CENTER -> if (imageAspect > viewAspect) {
                    fitWidth = true // Image is wider than view.
                    scaleX = tx
                    scaleY = tx
                    offsetY = (vHeight - srcHeight * tx) / 2
                } else {
                    fitWidth = false // Image is taller than view.
                    scaleX = ty
                    scaleY = ty
                    offsetX = (vWidth - srcWidth * ty) / 2
                }

                // No offset is set, so the scaled image stays at the top-left corner.
                ScaleType.FIT_START -> if (imageAspect > viewAspect) {
                    fitWidth = true
                    scaleX = tx
                    scaleY = tx
                } else {
                    fitWidth = false
                    scaleX = ty
                    scaleY = ty
                }

                ScaleType.FIT_END -> if (imageAspect > viewAspect) {
                    fitWidth = true
                    scaleX = tx
                    scaleY = tx
                    // The whole gap goes before the image. With the example, offsetY = 300 - 200 =
                    // 100.
                    offsetY = vHeight - srcHeight * tx
                } else {
                    fitWidth = false
                    scaleX = ty
                    scaleY = ty
                    offsetX = vWidth - srcWidth * ty
                }

                ScaleType.FIT_XY -> {
                    val scale = max(tx, ty)
                    // The axes are scaled independently, so the aspect ratio is not kept.
                    fitWidth = tx > ty
                    scaleX = tx
                    scaleY = ty
                }
                else -> {
                    // Any other scale type, such as MATRIX, is scaled uniformly by the width ratio
                    // with no offset.
                    fitWidth = true
                    scaleX = tx
                    scaleY = tx
                }
            }
        }
    }

    fun reset() {
        offsetX = 0f
        offsetY = 0f
        scaleX = 1f
        scaleY = 1f
        fitWidth = false
    }
}
