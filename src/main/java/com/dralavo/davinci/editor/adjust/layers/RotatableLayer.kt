/*
 * Provides a layer drawn rotated about its center, whose size, position, rotation and inner
 * content transform follow touch gestures. Hit tests undo the layer's rotation with inverseMatrix,
 * so they run against the unrotated targetRect, which is rebuilt from centerX, centerY, scale and
 * content size on every read. On ACTION_DOWN, onTouch copies the current transform into the start
 * fields and picks dragMode from the button or border under the finger. ACTION_MOVE then derives
 * new values from those snapshots, except angles, which add per-event deltas. touchPending decides
 * whether a down checks the buttons: select(true) and every down set it, and a missed
 * containsTouch clears it.
 */
package com.dralavo.davinci.editor.adjust.layers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.Log
import android.view.MotionEvent
import gesture.GestureUtils
import tv.athena.klog.api.KLog

/**
 * This layer can be rotated and moved
 * @param tag 操作用于识别图层的标识
 */
open class RotatableLayer(context: Context, tag: String?) : OpBtnLayer(context, tag) {

    //当前是否选中
    var selected = false

    //用于restore画布时出栈使用
    var saveCount = 0
    //手指move起始的位置x
    var startX = 0f
    //手指move起始的位置y
    var startY = 0f
    //双指move的时候，一个缩放倍数的参考值，初始位置点两指之间的距离
    var startDistance = 0f
    //记录手指上次move时的位置x
    var lastX = 0f
    //记录手指上次move时的位置y
    var lastY = 0f
    /**
     * These hold the angle of the two-finger line at the previous and current move. Their
     * difference is added to innerRotation, so inner rotation follows the fingers step by step.
     */
    var lastAngle = 0f
    var currentAngle = 0f

    //move开始时的中心点坐标x
    var startCenterX = 0f
    //move开始时的中心点坐标y
    var startCenterY = 0f
    //move开始时的缩放倍数
    var startScale = 0f

    //内容move开始时的位置x
    var startTranslateX = 0f
    //内容move开始时的位置y
    var startTranslateY = 0f
    var startInnerScale = 0f  //move开始时的内部view缩放倍数
    var startInnerRotation = 0f //move开始时的内部view旋转角度

    //当前move是在进行什么操作
    var dragMode = 0

    //是否准备进入move模式，这是区分第一次move和之后move的标记
    var touchPending = false

    var relativeX = 0f //开始move时内容位置在边界内的相对位置x
    var relativeY = 0f //开始move时内容位置在边界内的相对位置y

    //中心点
    open var centerX = 0f
    open var centerY = 0f

    //内容大小
    open var contentWidth = 0f
    open var contentHeight = 0f

    //当前图片旋转角度
    var rotation = 0f
    //当前内容被移动的距离x
    var translateX = 0f
    //当前内容被移动的距离y
    var translateY = 0f

    //内部view的旋转
    var innerRotation = 0f
    
    //当前图片缩放倍数
    var scale = 1f
    //内部view的缩放倍数
    var innerScale = 1f

    //是否可以进行move，旋转，缩放
    var canTransform = true

    //未旋转之前的bound
    val bounds = RectF()
    //逆矩阵，用于将事件进行逆转，如下判断最终是否点击在左右旋转，缩放等按钮上
    val inverseMatrix = Matrix()
    /**
     * Reused to rotate the content position about the layer center during a mode 16 drag.
     */
    val rotateMatrix = Matrix()

    /**
     * Hit test a point whether it is in especial area or not
     */
    fun hitTest(x: Float, y: Float): Int {
        // Rotating by -rotation about the center maps a screen point into the layer's unrotated
        // frame. For example, with rotation 90, a point directly below the center maps onto its
        // right side.
        inverseMatrix.reset()
        inverseMatrix.setRotate(-rotation, centerX, centerY)
        val point = floatArrayOf(x, y)
        inverseMatrix.mapPoints(point, floatArrayOf(x, y))
        //第一步，判断该点是是否点击在左右旋转，缩放等按钮上
        return hitTestButton(point[0], point[1])
    }

    /**
     * originalValue true means x and y are screen coordinates that still need unrotating; false
     * means they are already in the layer frame. The border band is baseSize wide and centered on
     * the edge of targetRect. For example, with targetRect spanning 0..100 and baseSize 20, the
     * outer rect is -10..110 and the inner rect is 10..90, so x=95 counts as border and x=50 does
     * not.
     */
    fun isOnBorder(x: Float, y: Float, originalValue: Boolean): Boolean {
        var pointX = x
        var pointY = y
        if (originalValue) {
            inverseMatrix.reset()
            inverseMatrix.setRotate(-rotation, centerX, centerY)
            val point = floatArrayOf(x, y)
            inverseMatrix.mapPoints(point)
            pointX = point[0]
            pointY = point[1]
        }
        // The rect is copied because targetRect returns the shared bounds object, which inset
        // would otherwise change.
        val rect = RectF(targetRect)
        //认为有按钮大小的面积被作为图层的边
        val borderWidth = baseSize
        rect.inset((-borderWidth) / 2, (-borderWidth) / 2)
        val single = rect.contains(pointX, pointY)
        rect.inset(borderWidth, borderWidth)
        return single && !rect.contains(pointX, pointY)
    }

    /**
     * Growing or holding the scale always passes. Shrinking below min passes only while both
     * scaled sides stay over three button sizes. For example, with baseSize 40 and contentWidth
     * 200, any newScale under min must exceed 0.6.
     */
    fun isScaleAllowed(min: Float, newScale: Float): Boolean {
        if (newScale < min) {
            //缩小时，内容宽高都需大于按钮大小的3倍
            if (!(contentWidth * newScale > baseSize * 3) || !(newScale * contentHeight > 3 * baseSize)) return false
        }
        return true
    }

    /**
     * A touch inside targetRect, on a button, or on the border band (when canTransform is set)
     * counts as a hit. A miss also clears touchPending, so the next down skips the button test.
     */
    override fun containsTouch(event: MotionEvent): Boolean {
        inverseMatrix.reset()
        inverseMatrix.setRotate(-rotation, centerX, centerY)
        val point = floatArrayOf(event.x, event.y)
        inverseMatrix.mapPoints(point, floatArrayOf(event.x, event.y))

        //第一步，如果触点落在本layer范围内，认为本图层被点击到
        if (targetRect.contains(point[0], point[1])) return true

        //第二步，判断该点是是否点击在左右旋转，缩放等按钮上
        val hitActionMode = hitTestButton(point[0], point[1])
        if (hitActionMode == 0) {
            //第三步，判断是否是拉伸状态
            if (canTransform && isOnBorder(point[0], point[1], false)) {
                return true
            }
            touchPending = false
            return false
        }
        return true
    }

    /**
     * Reading active returns the selection flag, and setting it goes through select, so
     * touchPending is updated too.
     */
    override var active: Boolean
        get() = selected
        set(value) = select(value)

    /**
     * Only the border and buttons are drawn here. The save and restore keep the rotation from
     * leaking into later drawing on the same canvas.
     */
    override fun onDraw(canvas: Canvas) {
        saveCount = canvas.save()
        canvas.rotate(rotation, centerX, centerY)

        //选中时绘制操作按钮
        if (active) {
            super.drawBorderAndButtons(canvas, targetRect)
        }
        canvas.restoreToCount(saveCount)
    }

    override fun onTouch(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startCenterX = centerX
                startCenterY = centerY
                startScale = scale
                startTranslateX = translateX
                startTranslateY = translateY
                startInnerScale = innerScale
                startInnerRotation = innerRotation
                startX = event.x
                startY = event.y
                lastY = startY
                lastX = startX

                // relativeX and relativeY store where the translate point sits within targetRect
                // as a fraction, so it can be put back at the same proportional spot after a
                // resize. For example, left 100, width 200 and translateX 150 give 0.25. A
                // zero-size rect falls back to 0.5.
                val tmpRect = targetRect
                if (Math.abs(tmpRect.width()) > 0.00001f) {
                    relativeX = (translateX - tmpRect.left) / tmpRect.width()
                } else {
                    relativeX = 0.5f
                    KLog.e("DoubleLayer", "calc relativeX, but tmpRect.width() = 0")
                }
                if (Math.abs(tmpRect.height()) > 0.00001f) {
                    relativeY = (translateY - tmpRect.top) / tmpRect.height()
                } else {
                    relativeY = 0.5f
                    KLog.e("DoubleLayer", "calc relativeY, but tmpRect.height() = 0")
                }
                // This distance from the center to the finger is the reference radius for the mode
                // 16 scale handle.
                startDistance = GestureUtils.math.distance(centerX, centerY, event.x, event.y)
                if (touchPending) {
                    //第二步，判断本次是按钮时间还是拖动事件
                    dragMode = hitTest(event.x, event.y)
                } else {
                    //使能之后的tocuh时间均为拖动状态
                    dragMode = 0
                }

                //如果判断为DRAG状态，则再判断是否点击落在本layer外的边框上
                if (dragMode == 0) {
                    // If the down was not on a button but lands on the border band, dragMode
                    // switches to 8, which moves the whole layer.
                    if (canTransform && isOnBorder(event.x, event.y, true)) {
                        dragMode = 8
                    }
                }
                // Set after the mode is chosen, so the next down also tests buttons unless
                // containsTouch or select(false) clears it first.
                touchPending = true
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                //三指以上我们不给反应
                if (event.pointerCount == 2) {
                    // A second finger resets the reference span, midpoint and angle, so mode 0
                    // measures translation, inner scale and rotation from this moment.
                    startDistance = GestureUtils.math.spanDistance(event)
                    startCenterX = centerX
                    startCenterY = centerY
                    startTranslateX = translateX
                    startTranslateY = translateY
                    startX = (event.getX(0) + event.getX(1)) / 2
                    startY = (event.getY(0) + event.getY(1)) / 2
                    lastAngle = GestureUtils.math.angle(event)
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
               if (event.pointerCount <= 2) {
                    //两指操作间出现了抬起现象，更新成另一个点为中心点
                    val index = if (event.actionIndex == 1) 0 else 1
                    startCenterX = centerX
                    startCenterY = centerY
                    startScale = scale
                    startTranslateX = translateX
                    startTranslateY = translateY
                    startInnerScale = innerScale
                    startX = event.getX(index)
                    startY = event.getY(index)
                    startDistance = GestureUtils.math.distance(centerX, centerY, event.getX(index), event.getY(index))
                }
            }
            MotionEvent.ACTION_UP -> {
                //抬起时仍在同一按钮上，则执行该按钮操作
                if (dragMode != 0 && dragMode == hitTest(event.x, event.y)) onButtonAction(dragMode)
            }
            MotionEvent.ACTION_MOVE -> {
                when {
                    //移动内部内容，双指时同时缩放和旋转内部内容
                    dragMode == 0 -> {
                        if (event.pointerCount <= 1) {
                            // Position is the start value plus the total finger travel. For
                            // example, a start of 50 and a finger moving from 300 to 340 give
                            // translateX 90.
                            translateX = startTranslateX + (event.x - startX)
                            translateY = startTranslateY + (event.y - startY)
                        } else {
                            // With two fingers, travel is measured from the midpoint of pointers 0
                            // and 1 against the midpoint recorded at POINTER_DOWN.
                            translateX = startTranslateX + (event.getX(0) / 2 + event.getX(1) / 2 - startX)
                            translateY = startTranslateY + (event.getY(0) / 2 + event.getY(1) / 2 - startY)
                            if (startDistance != 0F) {
                                innerScale = GestureUtils.math.spanDistance(event) / startDistance * startInnerScale
                            } else {
                                KLog.e("DoubleLayer", "calc innerScale, but startDistance = 0")
                            }
                            currentAngle = GestureUtils.math.angle(event)
                            innerRotation += GestureUtils.math.angleDelta(lastAngle, currentAngle)
                            // The Kotlin % keeps the sign of innerRotation, so the value stays
                            // between -360 and 360.
                            innerRotation = innerRotation % 360
                            lastAngle = currentAngle
                        }
                    }
                    //缩放并旋转整个图层
                    dragMode == 16 && canTransform -> {
                        // Scale is the ratio of the finger's current distance from the center to
                        // its distance at down. For example, startScale 1, startDistance 100 and
                        // newDistance 150 give scale 1.5, and innerScale is multiplied by the same
                        // 1.5.
                        if (Math.abs(startDistance) > 0.00001F) {
                            //计算变化比值
                            val newDistance = GestureUtils.math.distance(centerX, centerY, event.x, event.y)
                            val newScale = startScale * (newDistance / startDistance)
                            if (isScaleAllowed(startScale, newScale)) {
                                scale = newScale
                                innerScale = (newDistance / startDistance) * startInnerScale

                                // targetRect already reflects the new scale, so the translate
                                // point is placed back at the same fraction of it.
                                val tmpRect = targetRect
                                translateX = tmpRect.width() * relativeX + tmpRect.left
                                translateY = tmpRect.height() * relativeY + tmpRect.top
                            } else {
                                //满足最小倍数，需要主动更新一次translate
                                val tmpRect = targetRect
                                translateX = tmpRect.width() * relativeX + tmpRect.left
                                translateY = tmpRect.height() * relativeY + tmpRect.top
                            }
                        } else {
                            KLog.e("DoubleLayer", "calc newScale, but startDistance = 0")
                        }

                        // The angle the finger swept around the center since the last move is
                        // added to both the layer rotation and the inner rotation.
                        val deltaRotation = GestureUtils.math.rotationDelta(centerX, centerY, lastX, lastY, event.x, event.y)
                        rotation += deltaRotation
                        innerRotation += deltaRotation
                        lastX = event.x
                        lastY = event.y

                        Log.i("Rotate", "deltaRotation = $deltaRotation, innerRotation=$innerRotation")
                        // The re-anchored content point is then rotated about the center by the
                        // total inner rotation since down, so it turns with the layer.
                        rotateMatrix.reset()
                        rotateMatrix.setRotate(innerRotation - startInnerRotation, centerX, centerY)
                        val point = floatArrayOf(translateX, translateY)
                        rotateMatrix.mapPoints(point)
                        translateX = point[0]
                        translateY = point[1]
                    }
                    //移动整个图层
                    dragMode == 8 -> {
                        if (canTransform) {
                            // Center and translate shift by the same finger travel, so the content
                            // keeps its place relative to the layer.
                            centerX = startCenterX + (event.x - startX)
                            centerY = startCenterY + (event.y - startY)
                            translateX = startTranslateX + (event.x - startX)
                            translateY = startTranslateY + (event.y - startY)
                        }
                    }
                }
            }
        }
        // Every event reports the layer as transformed, including downs and ups, unless dragMode
        // is 1.
        if (dragMode != 1) listener?.onLayerTransformed(this)
    }

    override fun select(isSelected: Boolean) {
        if (isSelected) {
            touchPending = true
        }
        selected = isSelected
    }

    /**
     * Returns the shared bounds object rebuilt around the center, so callers that modify it must
     * copy it. For example, content 200x100 at scale 2 with center (300,300) gives left 100, top
     * 200, right 500 and bottom 400.
     */
    override val targetRect: RectF
        get() {
        bounds.set(0F, 0F, scale * contentWidth, scale * contentHeight)
        bounds.offsetTo(centerX - contentWidth / 2 * scale, centerY - contentHeight / 2 * scale)
        return bounds
    }

    fun onStateChanged(newState: Int) {
        // State values other than 1, 4 and 32 are ignored.
        when (newState) {
            1 -> listener?.onLayerTouchDown(this)
            4 -> listener?.onLayerTouchEnd(this)
            32 -> listener?.onLayerTouchUp(this)
        }
    }

    /** Delete and copy; the zoom handle is a drag. */
    override fun dispatchAction(action: Int) {
        // Actions other than 1 and 4 do nothing here.
        when (action) {
            1 -> listener?.onLayerDeleted(this)
            4 -> listener?.onLayerCopied(this)
        }
    }

    fun getOperationType(): Int {
        return if (canTransform) 57 else 33
    }
}
