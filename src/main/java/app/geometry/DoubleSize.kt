package app.geometry

/**
 * A double size use hight precision.
 */
class DoubleSize(x: Double, y: Double, val width: Double, val height: Double)
