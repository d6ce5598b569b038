package app.geometry

/**
 * A float point.
 */
class FloatPoint(val x: Float, val y: Float, value: Float)
