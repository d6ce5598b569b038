/*
 * Receives the events of one upload or download: progress changes, completion with a file path,
 * failure with a code and description, pause, and cancel.
 */
package tv.athena.filetransfer.api

interface IFileTransferCallback {

    /**
     * 进度发生改变
     */
    fun onProgressChange(progress: Int)

    /**
     * 传输完成
     */
    fun onComplete(filePath: String)

    /**
     * 传输失败
     */
    fun onFailure(code: Int, errorDesc: String)

    /**
     * 传输被暂停
     */
    fun onPaused()

    /**
     * 传输被取消（只有下载的时候才会有用，上传不会有用）
     */
    fun onCanceled()
}
