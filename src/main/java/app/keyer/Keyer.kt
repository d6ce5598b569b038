/*
 * Generic contract that derives a nullable string key from data plus decode Options.
 */
package app.keyer

import coil.decode.Options

interface Keyer<T:Any> {
    fun key(data: T, options: Options): String?
}
