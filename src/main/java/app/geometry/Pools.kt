/*
 * Keeps released objects in a fixed-capacity last-in, first-out array so callers can reuse them
 * instead of allocating new ones. Objects are taken back with acquire(), which gives null when the
 * pool is empty. They are returned with release(), which refuses an object already stored and
 * reports false when the pool is full.
 */
package app.geometry

class Pools {
    interface Pool<T>

    open class SimplePool<T>(maxPoolSize: Int) : Pool<T> {
        init {
            require(maxPoolSize > 0) { "The max pool size must be > 0" }
        }

        /**
         * Slots 0 until size hold pooled objects and every slot from size on is null, so the array
         * length is the capacity.
         */
        private val items = arrayOfNulls<Any>(maxPoolSize)

        private var size = 0

        @Suppress("UNCHECKED_CAST")
        open fun acquire(): T? {
            return if (size > 0) {
                val lastPooledIndex = size - 1
                val instance = items[lastPooledIndex]
                // Clears the slot so the pool no longer refers to the handed-out object.
                items[lastPooledIndex] = null
                --size
                instance as T?
            } else null
        }

        open fun release(instance: T): Boolean {
            // Identity scan over stored items, so releasing the same instance twice throws
            // IllegalStateException rather than letting two callers acquire it.
            check(!isInPool(instance)) { "Already in the pool!" }
            return if (size < items.size) {
                items[size] = instance
                ++size
                true
            } else {
                // A full pool drops the instance and the caller keeps ownership.
                false
            }
        }

        private fun isInPool(instance: T): Boolean {
            for (i in 0 until size) {
                if (items[i] === instance) {
                    return true
                }
            }
            return false
        }
    }
}
