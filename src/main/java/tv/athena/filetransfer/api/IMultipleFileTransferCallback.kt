package tv.athena.filetransfer.api

/**
 * Per-file events carry the url to tell files apart; onComplete fires once after every file has
 * finished.
 */
interface IMultipleFileTransferCallback {

    /**
     * 进度发生改变，仅返回实时变化的url
     */
    fun onSingleProgressChange(url: String, progress: Int)

    /**
     * 单个文件下载失败
     */
    fun onSingleFail(url: String, code: Int, errorDesc: String)

    /**
     * 单个文件下载成功
     */
    fun onSingleComplete(url: String, filePath: String)

    /**
     * 多个文件全部下载完毕
     * @param success 是否全部下载完成，有一个失败就为false
     * @param filePaths 下载的文件名
     */
    fun onComplete(success: Boolean, filePaths: List<String>)

}
