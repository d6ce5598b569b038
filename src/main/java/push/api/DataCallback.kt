/*
 * Receives a value for a key, and the value may be null.
 */
package push.api

interface DataCallback {
    fun onResult(key: String, value: String?)
}
