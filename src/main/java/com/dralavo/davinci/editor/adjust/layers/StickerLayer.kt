/*
 * Turns touch events into drags, two-finger pinch-scale-rotate, zoom-handle scaling and corner
 * button actions for a sticker. ACTION_DOWN snapshots the center, pivot (translateX/Y), scale and
 * rotation and picks touchMode. ACTION_MOVE derives new values from those snapshots plus finger
 * offsets, or, for the zoom handle (16), from the finger's distance and angle around the center.
 * ACTION_UP fires a button when the finger lifts on the button it went down on, and otherwise
 * tells the listener a gesture changed the layer. Each down also feeds a double-tap check run 200
 * ms later on the main thread.
 */
package com.dralavo.davinci.editor.adjust.layers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewConfiguration
import gesture.GestureUtils
import kotlin.math.abs
import tv.athena.klog.api.KLog

/**
 * 可平移、缩放、旋转的贴纸图层
 */
open class StickerLayer(
        context: Context, layerName: String?
) : com.dralavo.davinci.editor.adjust.layers.RotatableLayer(context, layerName) {

    /**
     * Previous finger position and two-finger angle; rotation is added as the change since these
     * on each move.
     */
    private var lastX2 = 0f
    private var lastY2 = 0f
    private var lastAngle2 = 0f

    /** Relative position of the pivot inside the target rect.  */
    private var relativeX2 = 0f
    private var relativeY2 = 0f

    /**
     * Values saved at down or on a pointer change; moves are computed as offsets from them, not
     * accumulated per event.
     */
    private var startLayerX = 0f
    private var startLayerY = 0f
    private var startPivotX = 0f
    private var startPivotY = 0f
    private var startScaleValue = 0f
    private var startRotation = 0F
    private var startDistance2 = 0f
    private var startScale2 = 0f
    private var currentAngle2 = 0f
    /**
     * Mode picked at down: 0 for nothing hit, 8 for a border touch, otherwise the hitTest result;
     * 1 and 16 stop the drag in ACTION_MOVE.
     */
    private var touchMode = 0

    private var downX = 0F
    private var downY = 0F

    /**
     * Downs counted since the last reset; each one schedules a check 200 ms later.
     */
    private var tapCount = 0
    /**
     * When false, the next down skips hitTest; that same down sets it back to true, so it affects
     * one touch only.
     */
    var needsHitTest = true

    protected val TAG = "StickerLayer"

    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Fires onTapConfirmed only if the count is exactly two when a check runs, then clears it.
     * With downs at 0 and 150 ms, the check at 200 ms sees 2 and fires; the one at 350 ms sees 0.
     */
    private fun resetTapState(stickerLayer: StickerLayer) {
        if (stickerLayer.tapCount == 2) {
            stickerLayer.onTapConfirmed()
        }
        stickerLayer.tapCount = 0
    }

    fun scheduleTapReset() {
        tapCount++
        val layer = this@StickerLayer
        handler.postDelayed(
                { resetTapState(layer) }, 200L)
    }

    /**
     * The gesture counts when the center moved by at least the platform touch slop on either axis,
     * or scale or innerRotation changed by more than 0.01 since down.
     */
    private fun isGestureDetected(): Boolean {
        val scaledTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
        val abs = Math.abs(centerX - startLayerX)
        val f = scaledTouchSlop.toFloat()
        val xDetected = abs >= f
        val yDetected = Math.abs(centerY - startLayerY) >= f
        val scaleDetected = Math.abs(scale - startScale2) > 0.01
        val rotationDetected = Math.abs(innerRotation - this.startRotation) > 0.01
        val detected = xDetected || yDetected || scaleDetected || rotationDetected
        KLog.i(TAG, "detected:$detected, xDetected:" + xDetected + ", yDetected:" + yDetected +
            ", scaleDetected:" + scaleDetected + ", rotationDetected:" + rotationDetected)
        return detected
    }

    override fun onTouch(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val touchX = event.x
                val touchY = event.y

                // 记录保存基本参数
                startLayerX = centerX
                startLayerY = centerY
                startScale2 = scale
                startPivotX = translateX
                startPivotY = translateY
                startScaleValue = innerScale
                startRotation = innerRotation
                downX = touchX
                downY = touchY
                lastX2 = downX
                lastY2 = downY
                val tmpRect = targetRect
                // Saves the pivot as a fraction of targetRect so it can be put back at the same
                // relative spot after scaling resizes the rect; a pivot at x 150 in a rect from
                // 100, 200 wide gives 0.25. A near-zero size falls back to the middle, 0.5, to
                // avoid dividing by zero.
                if (abs(tmpRect.width()) > 1e-5f) {
                    relativeX2 = (translateX - tmpRect.left) / tmpRect.width()
                } else {
                    relativeX2 = 0.5f
                    KLog.e(
                            TAG, "calc relativeX, but tmpRect.width() = 0"
                    )
                }
                if (Math.abs(tmpRect.height()) > 1e-5f) {
                    relativeY2 = (translateY - tmpRect.top) / tmpRect.height()
                } else {
                    relativeY2 = 0.5f
                    KLog.e(
                            TAG, "calc relativeY, but tmpRect.height() = 0"
                    )
                }
                // Distance from center to finger; the zoom handle scales by how this distance
                // changes.
                startDistance2 = GestureUtils.math.distance(centerX, centerY, touchX, touchY)

                // calc touch Mode
                // 点击判断是缩放/移动或是点击了内部按钮#isOnBorder
                val curTouchMode = if (needsHitTest) {
                    hitTest(touchX, touchY)
                } else {
                    0
                }
                touchMode = curTouchMode
                // A touch that hits no button but that isOnBorder accepts becomes a translate (8).
                if (curTouchMode == 0 && isOnBorder(touchX, touchY, true)) {
                    touchMode = 8
                }
                needsHitTest = true
                // 派发点击事件
                listener?.onLayerParentUpdated(this)
                scheduleTapReset()
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // Only the second finger starts a pinch: span, center, pivot, finger midpoint and
                // angle are saved for the moves that follow; a third finger changes nothing.
                if (event.pointerCount == 2) {
                    startDistance2 = GestureUtils.math.spanDistance(event)
                    startLayerX = centerX
                    startLayerY = centerY
                    startPivotX = translateX
                    startPivotY = translateY
                    downX = (event.getX(0) + event.getX(1)) / 2
                    downY = (event.getY(0) + event.getY(1)) / 2
                    lastAngle2 = GestureUtils.math.angle(event)
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // pointerCount still includes the lifting finger, so this runs when one finger
                // will remain; the snapshots are retaken from that finger (the other of indices 0
                // and 1) so the next move continues from where it is.
                if (event.pointerCount <= 2) {
                    // 若最后剩下 1 个手指, 有可能需要计算位置偏移
                    val actionIndex = if (event.actionIndex == 1) {
                        0
                    } else {
                        1
                    }
                    // 记录保存基本参数
                    startLayerX = centerX
                    startLayerY = centerY
                    startScale2 = scale
                    startPivotX = translateX
                    startPivotY = translateY
                    startScaleValue = innerScale
                    downX = event.getX(actionIndex)
                    downY = event.getY(actionIndex)
                    startDistance2 = GestureUtils.math.distance(
                            centerX, centerY, event.getX(actionIndex),
                            event.getY(actionIndex)
                    )
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Modes 1 and 16 never drag; every other mode, button modes included, drags or
                // pinches here.
                if (touchMode != 16 && touchMode != 1) {
                    if (event.pointerCount <= 1) {
                        // 移动(1 指)
                        centerX = startLayerX + (event.x - downX)
                        centerY = startLayerY + (event.y - downY)
                        translateX = startPivotX + (event.x - downX)
                        translateY = startPivotY + (event.y - downY)
                    } else {
                        // 移动(2 指)
                        centerX = startLayerX + (event.getX(0) / 2 + event.getX(1) / 2 - downX)
                        centerY = startLayerY + (event.getY(0) / 2 + event.getY(1) / 2 - downY)
                        translateX =
                                startPivotX + (event.getX(0) / 2 + event.getX(1) / 2 - downX)
                        translateY =
                                startPivotY + (event.getY(0) / 2 + event.getY(1) / 2 - downY)
                        // 缩放
                        if (abs(startDistance2) > 1.0E-5f) {
                            val distance2 = GestureUtils.math.spanDistance(event)
                            val sx = distance2 / startDistance2
                            val newScale = startScale2 * sx
                            if (isScaleAllowed(startScale2, newScale)) {
                                scale = newScale
                                innerScale = distance2 / this.startDistance2 * startScaleValue
                                val tmpRect = targetRect
                                translateX = tmpRect.left + this.relativeX2 * tmpRect.width()
                                translateY = tmpRect.top + this.relativeY2 * tmpRect.height()
                            }
                        } else {
                            KLog.e(
                                    TAG, "calc newScale, but startDistance = 0"
                            )
                        }
                        // 旋转
                        currentAngle2 = GestureUtils.math.angle(event)
                        // Rotation grows by the angle change since the last move; % 360 keeps both
                        // angles between -360 and 360.
                        val deltaAngle = GestureUtils.math.angleDelta(lastAngle2, currentAngle2)
                        rotation = rotation + deltaAngle
                        rotation = rotation % 360f
                        innerRotation = innerRotation + deltaAngle
                        innerRotation = innerRotation % 360f
                        lastAngle2 = currentAngle2
                    }
                    listener?.onLayerTransformed(this@StickerLayer)
                } else if (touchMode != 1) {
                    // 右下角缩放按钮: 缩放
                    if (abs(startDistance2) > 1.0E-5f) {
                        val distance2 = GestureUtils.math.distance(centerX, centerY, event.x, event.y)
                        val newScale = distance2 / startDistance2 * startScale2
                        if (isScaleAllowed(startScale2, newScale)) {
                            scale = newScale
                            innerScale = distance2 / startDistance2 * startScaleValue
                            val tmpRect = targetRect
                            translateX = tmpRect.left + relativeX2 * tmpRect.width()
                            translateY = tmpRect.top + relativeY2 * tmpRect.height()
                        } else {
                            // Even a rejected scale puts the pivot back at its relative spot in
                            // targetRect.
                            val tmpRect = targetRect
                            translateX = tmpRect.left + relativeX2 * tmpRect.width()
                            translateY = tmpRect.top + relativeY2 * tmpRect.height()
                        }
                    } else {
                        KLog.e(
                                TAG, "calc newScale, but startDistance = 0"
                        )
                    }
                    // 旋转
                    val deltaAngle = GestureUtils.math.rotationDelta(centerX, centerY, lastX2, lastY2, event.x, event.y)
                    rotation = (rotation + deltaAngle) % 360f
                    innerRotation = (innerRotation + deltaAngle) % 360f
                    lastX2 = event.x
                    lastY2 = event.y
                    // 绕中心点旋转平移点
                    rotateMatrix.reset()
                    rotateMatrix.setRotate(innerRotation - startRotation, centerX, centerY)
                    val pivot = floatArrayOf(translateX, translateY)
                    rotateMatrix.mapPoints(pivot)
                    translateX = pivot[0]
                    translateY = pivot[1]
                    listener?.onLayerTransformed(this@StickerLayer)
                }
            }

            MotionEvent.ACTION_UP -> {
                // A button fires only when the lift lands on the same button hitTest gave at down;
                // mode 16 never fires here.
                if (touchMode != 0 && touchMode != 16 && touchMode == hitTest(event.x, event.y)) {
                    // 点击按钮
                    onButtonAction(touchMode)
                } else {
                    // 结束
                    if (isGestureDetected()) {
                        listener?.onLayerParentChanged(this@StickerLayer)
                    }
                }
            }
        }
    }

    /** 删除、复制、缩放和水平翻转按钮 */
    override val enabledButtons: Int
        get() = (1 or 4 or 16 or 128)

    /**
     * 点击各个按钮的处理(在 [onButtonAction] 中已完成分发)
     */
    override fun dispatchAction(action: Int) {
        // Only bits 1, 4 and 128 reach the listener; any other bit does nothing.
        when (action) {
            1 -> listener?.onLayerDeleted(this) // 删除

            4 -> listener?.onLayerCopied(this) // 复制

            128 -> listener?.onLayerFlipped(this) // 水平翻转
        }
    }

    /** 200ms 内点击两次时调用 */
    open fun onTapConfirmed() {
    }
}
