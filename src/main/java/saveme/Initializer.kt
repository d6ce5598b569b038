/*
 * Creates one CacheHolder when this object is first accessed.
 */
package saveme

internal object Initializer {

    init {
        CacheHolder()
    }


}
