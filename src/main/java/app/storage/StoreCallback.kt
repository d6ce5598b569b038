/*
 * Receives a fetch outcome: ready, cancelled, or a target path with a custom parameter.
 */
package app.storage

interface StoreCallback {
    fun onReady()
    fun onCancel()
    fun onResult(targetPath: String, customParam: String)
}
