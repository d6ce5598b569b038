/*
 * Builds ffmpeg command strings that trim, crop and scale videos, and runs them on a shared
 * FFmpegRunner in a coroutine on the IO dispatcher. Each public call installs a new MediaListener
 * on the runner before its commands run. That listener passes progress, finish, error and failure
 * to the CropListener given to setListener, posting each one to the main thread. cropAndScale runs
 * two commands through a temp file and uses a counting listener, so the caller sees a single
 * finish. cancelAll and release stop the runner and cancel the coroutine scope.
 */
package com.dralavo.videocropper

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.zalsaza.api.process.MediaListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import com.dralavo.commonutil.util.FileUtil
import java.io.File
import java.util.HashMap
import java.util.Locale

class MyVideoCropper {

    private var listener: CropListener? = null

    // 复用一个executor
    private val executor = FFmpegRunner()
    /**
     * The scope's parent job. Once cancelAll cancels the scope, later trim or crop calls on this
     * instance launch nothing.
     */
    private var job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * 停止所有任务
     */
    fun cancelAll() {
        executor.cancel()
        scope.cancel()
    }

    /**
     * 停止所有任务 并且释放所有资源
     */
    fun release() {
        cancelAll()
        executor.release()
    }

    fun setListener(listener: CropListener?) {
        // Read when each job's coroutine starts and wrapped in a new listener then, so a later
        // change does not reach jobs that have already started.
        this.listener = listener
    }

    /**
     * 裁剪并且变换大小
     */
    fun cropAndScale(
        path: String?,
        startTime: Float,
        duration: Float,
        cropRect: Rect,
        width: Int,
        height: Int,
        bitrate: Int,
        outputPath: String
    ) {
        // 宽高为奇数时先减1，取偶数
        var gotWidth = width
        var gotHeight = height
        // Only the output size is made even, for example 721x405 becomes 720x404; cropRect is
        // passed on unchanged.
        if (gotWidth % 2 == 1) {
            Log.i(TAG, "startCrop: width not divisible by 2 ($gotWidth), will be fix.")
            gotWidth -= 1
        }
        if (gotHeight % 2 == 1) {
            Log.i(TAG, "startCrop: height not divisible by 2 ($gotHeight), will be fix.")
            gotHeight -= 1
        }

        // The path is split at the dot of its file extension, so "/a/b.mp4" gives the temp file "/a/b_temp_.mp4".
        // A path with no extension gets the suffix appended at its end.
        val beforePoint = outputPath.lastIndexOf(".").let { if (it <= outputPath.lastIndexOf('/')) outputPath.length else it }
        val path1 = outputPath.substring(0, beforePoint)
        val path2 = outputPath.substring(beforePoint)
        val tempFile = "${path1}_temp_$path2"

        // The first pass cuts duration seconds from startTime into the temp file, and -c copy
        // copies the streams. Locale.US keeps a dot in %f, so 1.5 is written as "1.500000"
        // whatever the device locale.
        var command: String = String.format(
            Locale.US,
            "ffmpeg -ss %f -i \"%s\" -t %f -preset ultrafast -r 30 -b:v %d -strict 2 -bf 0 -c copy " + "-y \"%s\"",
            startTime,
            path,
            duration,
            bitrate,
            tempFile
        )
        // The second pass reads the temp file, crops to cropRect's width, height, left and top,
        // then scales to the even size and writes outputPath.
        var command2: String = String.format(
            Locale.US,
            "ffmpeg -i \"%s\" -vf \"crop=%d:%d:%d:%d,scale=w=%d:h=%d\" -preset ultrafast -max_muxing_queue_size 9999" + " -y \"%s\"",
            tempFile,
            cropRect.width(),
            cropRect.height(),
            cropRect.left,
            cropRect.top,
            gotWidth,
            gotHeight,
            outputPath
        )

        KLog.i(TAG, "crop: $command2")

        // Both commands run in order in one coroutine, and the temp file is deleted only after
        // both calls have returned.
        scope.launch(Dispatchers.IO) {
            executor.setMediaListener(
                CountingListener(
                    2,
                    listener
                )
            )
            executor.executeCommandT(command)
            executor.executeCommandT(command2)

            FileUtil.deleteFileSafely(File(tempFile))
        }
    }

    /**
     * 按起始时间和时长截取视频
     */
    fun trimVideo(path: String?, startSec: Int, durationSec: Int, bitrate: Int, outputPath: String?) {
        // Here -ss comes after -i, and %d takes whole seconds only.
        val command: String = String.format(
            Locale.US,
            "ffmpeg -i \"%s\" -ss %d -t %d -r 30 -preset ultrafast " + "-b:v %d -bf 0 -strict 2 -y \"%s\"",
            path,
            startSec,
            durationSec,
            bitrate,
            outputPath
        )

        KLog.e(TAG, "crop: $command")

        scope.launch(Dispatchers.IO) {
            // A plain wrapper, so the first onFinished from the runner goes straight to the
            // caller.
            executor.setMediaListener(MainThreadListener(listener))
            executor.executeCommandT(command)
        }
    }

    // 裁剪画面并缩放到指定宽高
    fun cropVideo(path: String?, cropRect: Rect, width: Int, height: Int, bitrate: Int, outputPath: String?) {
        // 宽高为奇数时先减1，取偶数
        var gotWidth = width
        var gotHeight = height
        if (gotWidth % 2 == 1) {
            Log.i(TAG, "startCrop: width not divisible by 2 ($gotWidth), will be fix.")
            gotWidth -= 1
        }
        if (gotHeight % 2 == 1) {
            Log.i(TAG, "startCrop: height not divisible by 2 ($gotHeight), will be fix.")
            gotHeight -= 1
        }

        val command: String = String.format(
            Locale.US,
            "ffmpeg -i \"%s\" -vf \"crop=%d:%d:%d:%d,scale=w=%d:h=%d\" " + "-r 30 -bf 0 -preset ultrafast " + "-b:v %d -strict 2 -y \"%s\"",
            path,
            cropRect.width(),
            cropRect.height(),
            cropRect.left,
            cropRect.top,
            gotWidth,
            gotHeight,
            bitrate,
            outputPath
        )

        KLog.e(TAG, "crop: $command")

        scope.launch(Dispatchers.IO) {
            executor.setMediaListener(MainThreadListener(listener))
            executor.executeCommandT(command)
        }
    }

    open class MainThreadListener(var listener: CropListener?) : MediaListener {
        /**
         * Bound to the main looper, so every callback posted through it runs on the main thread,
         * whatever thread the runner reports from.
         */
        private val handler: Handler = Handler(Looper.getMainLooper())

        override fun onFinished() {
            notifyFinished()
        }

        fun notifyFinished() {
            // The null check skips posting, and the inner safe call reads listener again when the
            // post runs.
            if (listener != null) {
                handler.post {
                    listener?.onFinished()
                }
            }
        }

        fun notifyError(code: Int, msg: String?) {
            if (listener != null) {
                handler.post {
                    listener?.onError(code, msg)
                }
            }
        }

        fun notifyFailed(code: Int, msg: String?) {
            if (listener != null) {
                handler.post {
                    listener?.onFailed(code, msg)
                }
            }
        }

        /**
         * 在主线程回调进度
         */
        fun notifyProgress(progress: Float) {
            if (listener != null) {
                handler.post {
                    // The progress value is delivered as given.
                    listener?.onProgress(progress)
                }
            }
        }

        override fun onError(code: Int, msg: String) {
            // Wraps the code and message in a JSON object with keys type, msg and error. error is
            // "0" here and "1" in onFailed, so a receiver can tell the two apart from the message
            // alone.
            val map: MutableMap<String, String> = HashMap()
            map["type"] = code.toString()
            map["msg"] = msg
            map["error"] = "0"
            val message: String = Gson().toJson(map)
            notifyError(code, message)
        }

        override fun onProgress(progress: Float) {
            notifyProgress(progress)
        }

        override fun onFailed(code: Int, msg: String) {
            val map: MutableMap<String, String> = HashMap()
            map["type"] = code.toString()
            map["msg"] = msg
            map["error"] = "1"
            val message: String = Gson().toJson(map)
            notifyFailed(code, message)
        }
    }

    /**
     * Only the total-th onFinished is passed on. Errors and failures are passed on each time
     * through the parent class.
     */
    class CountingListener(private val total: Int, listener: CropListener?) : MainThreadListener(listener) {
        private var count = 0
        override fun onFinished() {
            // count is never reset, so an instance serves one job; cropAndScale creates a new one
            // on each call.
            count++
            if (count == total) {
                notifyFinished()
            }
        }

        override fun onProgress(progress: Float) {
            // Each command's progress is divided by total: with total 2, a reported 0.8 reaches
            // the caller as 0.4, from either command.
            notifyProgress(progress / total)
        }

    }

    /**
     * Every callback arrives on the main thread through MainThreadListener; msg for onError and
     * onFailed is the JSON text built there.
     */
    interface CropListener {
        fun onFinished()
        fun onError(code: Int, msg: String?)
        fun onFailed(code: Int, msg: String?)
        fun onProgress(progress: Float)
    }

    companion object {
        private const val TAG = "MyVideoCropper"
    }
}
