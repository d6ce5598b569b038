package tv.athena.filetransfer.api

/**
 * Transfers are identified by url alone, so pause, continuing and cancel act on whatever task
 * holds that url.
 */
interface IFileTransferService {

    /**
     * 下载单个文件
     */
    fun downloadFile(info: DownloadInfo, callback: IFileTransferCallback)

    /**
     * 下载多个文件，可用于多个小文件下载的时候
     */
    fun downloadMultipleFiles(infos: List<DownloadInfo>, callback: IMultipleFileTransferCallback)

    /**
     * 上传文件
     */
    fun uploadFile(info: UploadInfo, callback: IFileTransferCallback)

    /**
     * 暂停上传或下载
     * @param url 网络链接
     */
    fun pause(url: String)

    /**
     * 恢复上传或下载
     * @param url 网络链接
     */
    fun continuing(url: String, callback: IFileTransferCallback?)

    /**
     * 取消上传或下载
     * @param url 网络链接
     */
    fun cancel(url: String)

}
