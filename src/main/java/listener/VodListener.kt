package listener

/**
 * What a video player reports to its view: load, buffering, first frame, size, progress, loops,
 * pause/resume/stop, completion and errors (times in ms).
 */
interface VodListener {
    fun onVideoResume()
    fun onVideoPause()
    fun onVideoStop()
    fun onVideoPlayStart()
    fun onErrorRetry(url: String?)
    fun onVideoWidthHeight(videoWidth: Long, videoHeight: Long)
    fun onMetaInfoShow(info: String?)
    fun onVideoLoadStart()
    fun onDuration(duration: Long)
    fun handleBuffering(position: Long, message: String?)
    fun onFirstFrameShow(position: Long, duration: Long)
    fun onPlayerPlayCompletion(position: Long, duration: Long)
    fun onError(url: String, errorCode: Int, extra: Int)
    fun onRepeatlyPlayVideo(position: Long, duration: Long, repeatStartPosition: Long)
    fun onProgressUpdate(duration: Int, playedDuration: Int)
    fun onBufferStart()
    fun onBufferEnd()
    fun onVideoLoadFinished()
    fun onCacheProgressUpdate(startTime: Int, endTime: Int)
}
