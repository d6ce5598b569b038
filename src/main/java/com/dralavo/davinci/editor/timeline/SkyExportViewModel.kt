/*
 * Exports a SkyTimeline to a new MP4 under the cache's export directory, extracts a still from it
 * with FFmpegHelper, then draws a watermark on it and saves a JPEG. Control runs from exportVideo
 * through buildEncodingParams and startExport, then through the encoder callback, which posts
 * TaskListener events to the main looper. On file ready it continues through captureFrame,
 * SnapshotListener and saveWatermarkedImage. The exporting and finished flags are shared between
 * startExport and the encoder callback, so only one export runs at a time. The caller's callback
 * gets success plus the frame path and the watermarked image path.
 */
package com.dralavo.davinci.editor.timeline

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.callback.TaskListener
import com.dralavo.commonutil.util.DisplayUtils
import com.dralavo.davinci.editor.EditorServices
import com.dralavo.davinci.util.BitmapDecoder
import com.dralavo.davinci.util.FFmpegHelper
import com.zalsaza.api.process.MediaListener
import com.yy.skymedia.SkyAudioParams
import com.yy.skymedia.SkyEncodingCallback
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyErrorCode
import com.yy.skymedia.SkyTimeline
import com.yy.skymedia.SkyVideoParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import java.io.File
import java.io.FileOutputStream

class SkyExportViewModel(context: Application) : AndroidViewModel(context) {

    /**
     * 为 true 时 shouldBeCancelled 返回 true, 合成会被取消
     */
    private var finished = false
    /**
     * Set at the start of an export and cleared on encoder error or finish; while true,
     * startExport returns without calling any listener method.
     */
    private var exporting = false
    private var cancelled = false

    private val application: Application = context
    private val tag = "SkyEditViewModel"
    /**
     * Holds the last reported percent and starts at -1, so a first report of 0 is still forwarded.
     */
    private var progress = -1
    /**
     * Lets every TaskListener method run on the main looper, whichever thread calls the encoding
     * callback.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    fun getContext(): Application {
        return application
    }

    /**
     * 在视频截图上绘制水印并保存为图片
     */
    private fun saveWatermarkedImage(
        source: String,
        width: Int,
        height: Int,
        callback: (success: Boolean, filePath: String?, imagePath: String?) -> Unit
    ) {
        // The canvas takes the timeline's size, and the extracted frame is drawn unscaled at its
        // top-left corner.
        val watermarkedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(watermarkedBitmap)
        // Any exception while parsing the input path is treated like a missing uri, which reports
        // failure with both paths null.
        val uri = try {
            Uri.parse(EditorServices.davinciOption?.inputPath)
        } catch (e: Exception) {
            null
        }
        if (uri == null) {
            callback(false, null, null)
            return
        }
        canvas.drawBitmap(BitmapFactory.decodeFile(source), 0f, 0f, null)
        // If decoding returns null, the frame is still saved, only without a watermark.
        val waterMarkBitmap = BitmapDecoder.decode(application, uri, 1000, 1000)
        if (waterMarkBitmap != null) {
            val srcRect = Rect(0, 0, waterMarkBitmap.width, waterMarkBitmap.height)
            val dstRect = Rect(srcRect)
            val marginR = DisplayUtils.dipToPixels(12f)
            // Places the watermark in the bottom-right corner, inset by the margin. For a
            // 1080x1920 canvas, a 200x80 watermark and a 36px margin, the top-left lands at (844,
            // 1804).
            dstRect.offsetTo(
                watermarkedBitmap.width - waterMarkBitmap.width - marginR,
                watermarkedBitmap.height - waterMarkBitmap.height - marginR
            )
            canvas.drawBitmap(waterMarkBitmap, srcRect, dstRect, null)
        }
        // For example, …/123.jpg becomes …/123WaterMaskjpg's sibling …/123WaterMask.jpg, kept next
        // to the plain frame.
        val outputPath = source.substring(0, source.lastIndexOf(".")) + "WaterMask" + ".jpg"
        FileOutputStream(outputPath).use {
            watermarkedBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        // The second argument is the unwatermarked frame path, not the video path.
        callback(true, source, outputPath)
    }

    /**
     * 合成视频文件并从视频中截取一帧生成带水印的图片
     */
    fun exportVideo(
        timeline: SkyTimeline,
        callback: (success: Boolean, filePath: String?, imagePath: String?) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.Main) {
            val exportDir = File(getContext().cacheDir, "export")
            if (!exportDir.exists()) {
                exportDir.mkdirs()
            }
            // Naming the file by current milliseconds gives each export a new file.
            val exportFile = File(exportDir, "${System.currentTimeMillis()}.mp4")
            val encodingParams = buildEncodingParams(timeline)
            startExport(timeline, exportFile, encodingParams, object : TaskListener {
                // The encoder path posts onFinish only when it reports SkyErrorCode.Cancel, so a
                // cancellation reaches the caller as failure.
                override fun onFinish() {
                    KLog.i(tag, "onCancelExport")
                    callback(false,null,null)
                }

                override fun onStart() {
                    KLog.i(tag, "onPreExport")
                }

                override fun onProgress(progress: Int) {
                    KLog.i(tag, "onProgress：$progress")
                }


                override fun onFileReady(file: File) {
                    KLog.i(tag, "导出视频onSuccess：$file")
                    // The final callback receives the frame and image paths derived from this
                    // file, using the timeline's size for the image.
                    captureFrame(
                        file.getAbsolutePath(),
                        timeline.videoParams.width,
                        timeline.videoParams.height
                    ) { success: Boolean, path1: String?, path2: String? ->
                        callback(success, path1, path2)
                    }
                }

                override fun onError(code: Int, msg: String) {
                    KLog.i(tag, "onError：code: $code reason: $msg")
                    callback(false, null, null)
                }
            })
        }

    }

    /**
     * 按照参数开始合成视频保存到指定路径
     */
    private fun startExport(
        timeline: SkyTimeline?,
        exportFile: File,
        encodingParams: SkyEncodingParams,
        callback: TaskListener?
    ) {
        if (exporting) {
            KLog.i(tag, "export: isExporting")
            return
        }
        exporting = true
        // Resetting finished keeps shouldBeCancelled from stopping the new export immediately.
        finished = false
        progress = -1
        val startExportMillis = System.currentTimeMillis()
        KLog.i(tag, "export start.")
        mainHandler.post { callback?.onStart() }
        // Any old file is removed so that the existence check in onFinish refers only to this
        // run's output.
        if (exportFile.exists()) {
            KLog.i(tag, "export: delete exist file.")
            exportFile.delete()
        }
        if (exportFile.parentFile != null && !exportFile.parentFile!!.exists()) {
            KLog.i(tag, "export: create dir.")
            exportFile.parentFile?.mkdirs()
        }

        if (timeline == null) {
            return
        }
        timeline.exportVideoAsync(
            exportFile.getAbsolutePath(),
            encodingParams,
            object : SkyEncodingCallback {
                override fun onError(errorCode: Int) {
                    exporting = false
                    finished = false
                    KLog.i(tag, "export error. code=$errorCode")
                    mainHandler.post {
                        if (errorCode == SkyErrorCode.Cancel) {
                            callback?.onFinish()
                        } else {
                            callback?.onError(errorCode, "export failed.")
                        }
                    }
                }

                override fun onFinish() {
                    // A finish with no output file is handled as an error with code -1083, which
                    // resets the flags and notifies the listener.
                    if (!exportFile.exists()) {
                        onError(-1083)
                        return
                    }
                    exporting = false
                    finished = false
                    KLog.i(tag, "export finish. time spend " + (System.currentTimeMillis() - startExportMillis) + "ms")
                    KLog.i(tag, "export file. " + exportFile.length() / 1024 / 1024.0f + "Mb, " + exportFile.getAbsolutePath())
                    mainHandler.post { callback?.onFileReady(exportFile) }
                }

                override fun onProgress(pos: Double, total: Double) {
                    // For example, pos 3.7 of total 10.0 gives 37; a repeat of the last percent is
                    // dropped, so each value is forwarded once in a row.
                    val percent = (100 * pos / total).toInt()
                    if (percent != progress) {
                        progress = percent
                        KLog.i(tag, "export progress=$percent")
                        // While cancelled, progress is still tracked but not posted to the
                        // listener.
                        if (!cancelled) {
                            mainHandler.post { callback?.onProgress(percent) }
                        }
                    }
                }

                override fun shouldBeCancelled(): Boolean {
                    // The encoder asks this to decide whether to stop; it returns true once either
                    // cancelled or finished is set.
                    return cancelled || finished
                }
            })

    }

    /**
     * 生成合成时参数
     */
    private fun buildEncodingParams(timeline: SkyTimeline): SkyEncodingParams {
        // 固定视频码率
        val encodingParams = SkyEncodingParams()
        encodingParams.videoBitRate = 1200000

        val videoParams = SkyVideoParams()
        videoParams.frameRate = timeline.videoParams?.frameRate ?: 30.0
        videoParams.scaleMode = ScaleModes.DEFAULT_SCALE_MODE
        // Output dimensions are copied from the timeline, and captureFrame later uses the same
        // values for the watermark canvas.
        videoParams.width = timeline.videoParams.width
        videoParams.height = timeline.videoParams.height
        // Selects software rather than hardware video encoding.
        encodingParams.isVideoHardencode = false
        encodingParams.videoParams = videoParams
        encodingParams.audioParams = timeline.audioParams
        // When the timeline has no audio params, the defaults are 2 channels at 44100 Hz with
        // format 1.
        if (encodingParams.audioParams == null) {
            val audioParams = SkyAudioParams()
            audioParams.channelCount = 2
            audioParams.sampleRate = 44100
            audioParams.format = 1
            encodingParams.audioParams = audioParams
        }
        return encodingParams
    }

    /**
     * 从合成好的视频源里面截取一帧做图片,后面会合成到图片水印里面
     */
    private fun captureFrame(
        source: String,
        width: Int,
        height: Int,
        callback: (success: Boolean, filePath: String?, imagePath: String?) -> Unit
    ) {
        try {
            // For example, …/123.mp4 gives …/123.jpg, which the watermark step later turns into
            // …/123WaterMask.jpg.
            val extractPath = source.substring(0, source.lastIndexOf(".")) + ".jpg"
            val ffmpegHelper = FFmpegHelper()
            ffmpegHelper.setMediaListener(
                SnapshotListener(
                    callback,
                    ffmpegHelper,
                    this,
                    extractPath,
                    width,
                    height
                )
            )
            ffmpegHelper.extractThumbnail(source, 0, extractPath)
        } catch (e: Exception) {
            callback(false, null, null)
        }
    }

    /**
     * Bridges FFmpegHelper results to the export callback. It releases the helper on both finish
     * and error, passes the finished frame to saveWatermarkedImage, and ignores onFailed and
     * onProgress.
     */
    internal class SnapshotListener(
        private val callback: (Boolean, String?, String?) -> Unit,
        private val helper: FFmpegHelper,
        private val model: SkyExportViewModel,
        private val path: String,
        private val width: Int,
        private val height: Int
    ) : MediaListener {
        override fun onFinished() {
            helper.release()
            // The helper is released before the frame file is read for watermarking.
            model.saveWatermarkedImage(path, width, height, callback)
        }

        override fun onError(errCode: Int, msg: String) {
            callback(false, null, null)
            helper.release()
        }

        override fun onFailed(v: Int, py: String) = Unit

        override fun onProgress(percent: Float) = Unit
    }


    class ScaleModes {
        companion object {
            @JvmField
            val DEFAULT_SCALE_MODE = 1
        }
    }

}
