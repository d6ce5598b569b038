package gesture

import android.view.MotionEvent
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Touch geometry of the canvas layers. Angles are in degrees.
 */
object GestureUtils {

    object math {
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float = hypot(x2 - x1, y2 - y1)

        /** Distance between the first two pointers. */
        fun spanDistance(event: MotionEvent): Float =
            distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1))

        /** Direction from the first pointer to the second. */
        fun angle(event: MotionEvent): Float =
            degrees(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))

        /** Turn from one angle to another, the short way round (-180..180). */
        fun angleDelta(from: Float, to: Float): Float {
            var delta = (to - from) % 360f
            if (delta > 180f) delta -= 360f else if (delta < -180f) delta += 360f
            return delta
        }

        /** Angle swept around (cx, cy) from (x1, y1) to (x2, y2). */
        fun rotationDelta(cx: Float, cy: Float, x1: Float, y1: Float, x2: Float, y2: Float): Float =
            angleDelta(degrees(x1 - cx, y1 - cy), degrees(x2 - cx, y2 - cy))

        private fun degrees(dx: Float, dy: Float): Float = Math.toDegrees(atan2(dy, dx).toDouble()).toFloat()
    }
}
