/*
 * Holds the result of one download: a status code, the source URL, the local file path on success,
 * the progress and a message.
 */
package com.dralavo.davinci.editor.util

/**
 * 下载信息
 */
data class DownloadInfo (
    val STATUS: Int, //1成功，-1 下载失败
    val url: String,
    val resultFilePath: String?,
    val progress: Int,
    val msg: String?
) {
    companion object{
        const val STATUS_SUCCESS = 1

        const val STATUS_FAILED = -1
    }

}
