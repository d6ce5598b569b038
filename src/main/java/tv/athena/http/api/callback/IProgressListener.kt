package tv.athena.http.api.callback

/**
 * Upload progress: bytes written so far of the total.
 */
interface IProgressListener {
    fun onProgressChange(total: Long, current: Long)
}
