/*
 * Receives per-URL progress, failure and success events from a transfer request.
 */
package tv.athena.filetransfer.impl.iface

interface IDownloadRequestCallback {
    /**
     * 进度变化
     */
    fun onProgress(url: String, progress: Int)

    /**
     * 错误回调信息
     */
    fun onError(url: String, error: String)


    /**
     * 成功结果
     */
    fun onSuccess(url: String, response: String)


}
