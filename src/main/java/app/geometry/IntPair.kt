package app.geometry

/**
 * A Pair of Int type.
 */
class IntPair {
    /**
     * Both start at zero and stay mutable, so one instance can be reused.
     */
    var first = 0

    var second = 0
}
