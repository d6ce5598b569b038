/*
 * Receives plain text event messages from the push code.
 */
package push.api

interface EventCallback {
    fun onEvent(msg: String)
}
