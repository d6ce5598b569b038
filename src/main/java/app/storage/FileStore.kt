/*
 * Path-based storage operations, plus key-based fetches reported through StoreCallback.
 */
package app.storage

interface FileStore {
    fun ensureDirectory(path: String)
    fun fileExists(path: String): Boolean
    fun deleteFile(path: String)
    fun fetchFile(key: String, callback: StoreCallback?)
}
