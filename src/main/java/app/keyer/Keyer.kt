package app.keyer

import coil.request.l_2

/**
 * Returns a cache key for data, or null when no key applies.
 */
interface Keyer<T:Any> {
    fun key(data: T, options: l_2): String?
}
