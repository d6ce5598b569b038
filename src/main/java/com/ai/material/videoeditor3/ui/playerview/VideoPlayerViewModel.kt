/*
 * Runs one video export at a time from a timeline on the IO dispatcher, optionally collecting
 * watermark effects first, and relays start, progress, error and result to a listener on the main
 * thread. The exporting flag rejects a new call until the encoder callback reports finish or
 * error. cancel() and onCleared() only set flags, which the encoder reads through
 * shouldBeCancelled. On both finish and error, each collected watermark effect has removeFromOwner
 * called on it.
 */
package com.ai.material.videoeditor3.ui.playerview

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.callback.TaskListener
import app.jalvevan.StatsManager
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEncodingCallback
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyErrorCode
import com.yy.skymedia.SkyTimeline
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

class VideoPlayerViewModel(appContext: Application) : AndroidViewModel(appContext) {
    /**
     * Set when an export launches and reset only in onError or onFinish, so a second exportVideo
     * call made before then is dropped with a log line.
     */
    private var exporting = false
    private var cancelled = false
    private var cleared = false
    /**
     * Last whole percent reported; starting at -1 lets the first onProgress value, even 0,
     * through.
     */
    private var lastProgress = -1
    /**
     * Holds the effects returned by the watermark provider for the current export, so onError and
     * onFinish can call removeFromOwner on each one.
     */
    private val watermarkEffectList: ArrayList<SkyEffect> by lazy { ArrayList() }

    /**
     * Every listener call is posted through this handler, so the listener runs on the main looper
     * although the export starts on an IO thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun exportVideo(
        file: File,
        withWatermark: Boolean,
        timeline: SkyTimeline,
        encodingParams: SkyEncodingParams,
        taskListener: TaskListener?,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            if (exporting) {
                KLog.i(TAG, "export: isExporting")
                return@launch
            }
            exporting = true
            cancelled = false
            lastProgress = -1
            val start = System.currentTimeMillis()
            KLog.i(TAG, "export start.")
            mainHandler.post { taskListener?.onStart() }

            // An old file at the target path is deleted first, so the existence check in onFinish
            // tests only this export's output.
            if (file.exists()) {
                KLog.i(TAG, "export: delete exist file.")
                file.delete()
            }
            val dir = file.parentFile
            if (dir?.exists() == false) {
                KLog.i(TAG, "export: create dir.")
                dir.mkdirs()
            }
            KLog.i(TAG, "export: add watermarks")
            if (withWatermark) {
                // 添加水印
                val watermarkItems = StatsManager.getInstance().getWatermarkProvider().watermarkItems(
                    timeline, (timeline.duration * 1000).toInt()
                )
                // Clearing first drops effects left from an earlier export; only SkyEffect items
                // are kept, and a null result leaves the list empty.
                watermarkEffectList.clear()
                watermarkEffectList.addAll(watermarkItems?.filterIsInstance<SkyEffect>() ?: emptyList())
            }
            timeline.exportVideoAsync(
                file.absolutePath, encodingParams,
                object : SkyEncodingCallback {
                    // Returns true after cancel() or once the ViewModel has been cleared.
                    override fun shouldBeCancelled(): Boolean {
                        return cleared || cancelled
                    }

                    override fun onError(errorCode: Int) {
                        exporting = false
                        cancelled = false
                        for (s in watermarkEffectList) {
                            s.removeFromOwner()
                        }
                        KLog.i(TAG, "export error. code=$errorCode")
                        mainHandler.post {
                            // A cancelled export reaches the listener as onFinish rather than
                            // onError.
                            if (errorCode == SkyErrorCode.Cancel) {
                                taskListener?.onFinish()
                            } else {
                                taskListener?.onError(errorCode, "export failed.")
                            }
                        }
                    }

                    override fun onProgress(currentValue: Double, totalValue: Double) {
                        // Example: currentValue 2.5 of totalValue 10 gives 25; repeated values for
                        // the same whole percent are skipped by the check below.
                        val progress = (currentValue * 100 / totalValue).toInt()
                        if (progress != lastProgress) {
                            lastProgress = progress
                            KLog.i(TAG, "export progress=$progress")
                            // After onCleared the percent is still tracked and logged, but it is
                            // not posted.
                            if (!cleared) {
                                mainHandler.post { taskListener?.onProgress(progress) }
                            }
                        }
                    }

                    override fun onFinish() {
                        // A finish with no output file is sent through onError with a fixed code,
                        // which reuses its cleanup and reporting.
                        if (!file.exists()) {
                            onError(-1083)
                            return
                        }
                        exporting = false
                        cancelled = false
                        for (s in watermarkEffectList) {
                            s.removeFromOwner()
                        }
                        KLog.i(TAG, "export finish. time spend ${System.currentTimeMillis() - start}ms")
                        // The first division is integer, so 5767168 bytes becomes 5632 KB and then
                        // 5.5 Mb.
                        KLog.i(TAG, "export file. ${file.length() / 1024 / 1024f}Mb, ${file.absolutePath}")
                        mainHandler.post { taskListener?.onFileReady(file) }
                    }
                })
        }
    }

    /**
     * The export stops only when the encoder next calls shouldBeCancelled; the listener then gets
     * onFinish if the error code is SkyErrorCode.Cancel.
     */
    fun cancel() {
        cancelled = true
    }

    override fun onCleared() {
        super.onCleared()
        cleared = true
    }

    companion object {
        private const val TAG = "VideoPlayerViewModel"
    }
}
