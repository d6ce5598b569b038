/*
 * Downloads url into file with a blocking OkHttp call and reports progress, completion or errors
 * to a Callback. url and file must be set first. The response body is streamed in 4096-byte chunks
 * over any existing file, a matching local size skips the transfer, and cancelled is checked
 * between chunks.
 */
package com.lib.download.kt

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class FileDownloader {
    var url: String = ""
    var file: File = File("")
    val client: OkHttpClient = OkHttpClient()
    /**
     * Sets the minimum number of milliseconds between onProgress calls; 0 reports every chunk.
     */
    var progressIntervalMs: Long = 0
    var cancelled: Boolean = false
    /**
     * Kept across downloads; because it starts at 0, the first chunk always reports.
     */
    var lastProgressTime: Long = 0

    interface Callback {
        fun onProgress(url: String, downloadedBytes: Long, totalBytes: Long)

        fun onError(url: String, e: Exception)

        fun onComplete(url: String)
    }

    fun download(callback: Callback) {
        // 使用OkHttp发起网络请求，下载文件
        val request: Request = Request.Builder()
            .url(url)
            .build()
        try {
            val response: Response = FirebasePerfOkHttpClient.execute(client.newCall(request))
            if (!response.isSuccessful) {
                response.close()
                callback.onError(url, IOException("HTTP " + response.code()))
                return
            }
            val body: ResponseBody? = response.body()
            // This is -1 when the size is unknown or there is no body. A file length is never -1,
            // so such downloads always run.
            val contentLength: Long = body?.contentLength() ?: -1L

            // 本地文件大小与远端一致时视为已下载完成
            if (file.exists() && file.length() == contentLength){
                response.close()
                callback.onComplete(url)
                return
            }


            // 初始化已下载的字节数
            var downloadedBytes: Long = 0

            // 如果body为null，直接返回处理完成
            if (body == null) {
                // onComplete is reported even though no file was written.
                callback.onComplete(url)
                return
            }

            // 读取响应体并写入文件
            BufferedInputStream(body.byteStream()).use { input ->
                FileOutputStream(file).use { output ->
                    val data = ByteArray(4096)
                    var count: Int
                    while ((input.read(data, 0, data.size).also { bytesRead -> count = bytesRead }) != -1) {
                        // 检查下载是否被取消
                        if (cancelled) {
                            // Cancelling deletes the partial file and returns with no callback.
                            output.close()
                            input.close()
                            file.delete()
                            return
                        }
                        output.write(data, 0, count)
                        downloadedBytes += count.toLong()
                        // 计算并报告当前下载的字节数和总字节数
                        val currentTime: Long = System.currentTimeMillis()
                        val timeElapsed: Long = currentTime - lastProgressTime
                        // Example: with 500 ms, chunks at 1000, 1200 and 1600 ms report at 1000
                        // and 1600. totalBytes may be -1.
                        if (timeElapsed >= progressIntervalMs) {
                            callback.onProgress(url, downloadedBytes, contentLength)
                            lastProgressTime = currentTime
                        }
                    }
                    output.flush()
                }
            }
            // 处理完成，通知回调
            callback.onComplete(url)
        } catch (e: IOException) {
            // Any read or write failure removes the partial file before onError.
            file.delete()
            callback.onError(url, e)
        }
    }

    companion object
}
