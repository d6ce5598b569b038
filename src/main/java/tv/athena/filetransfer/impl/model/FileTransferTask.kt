package tv.athena.filetransfer.impl.model

import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo

/**
 *  任务参数
 */
data class FileTransferTask(
    var url: String,
    var status: Int = 0,
    var type: Int = 0,
    var downloadInfo: DownloadInfo? = null,
    var uploadInfo: UploadInfo? = null
)
