package tv.athena.filetransfer.impl.util

import tv.athena.klog.api.KLog

/**
 * Counts of started, failed and finished transfers, by kind (download or upload). The setting
 * filetransfer.wellato.disabled turns the report off.
 */
object WellatoRepoprt {
    private const val TAG = "WellatoRepoprt"

    private var enabled = false

    fun init() {
        enabled = System.getProperty("filetransfer.wellato.disabled") != "true"
    }

    fun reportStartTask(isDownload: Boolean) = report("start", isDownload)

    fun reportTaskFai(isDownload: Boolean) = report("fail", isDownload)

    fun reportTaskSuc(isDownload: Boolean) = report("success", isDownload)

    private fun report(event: String, isDownload: Boolean) {
        if (enabled) {
            KLog.i(TAG, "filetransfer ${if (isDownload) "download" else "upload"} $event")
        }
    }
}
