package tv.athena.feedback.hide.logupload

import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.FeedbackData.FeedbackStatusListener.FailReason
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * Zips the log files (the log service's, plus the feedback's own custom and extra files) and posts
 * the zip, the images and the feedback fields as one multipart form to feedbackData.uploadUrl,
 * telling the status listener how it went.
 */
internal class LogUploadTask(private val feedbackData: FeedbackData) {
    companion object {
        const val TAG = "LogUploadTask"

        /** Log budget in units of 10 MiB. */
        const val COMPRESS_SIZE = 5
    }

    fun excute() {
        CoroutinesTask { upload() }.run()
    }

    private fun upload() {
        val listener = feedbackData.statusListener
        val cache = RuntimeInfo.sAppContext.cacheDir
        val logs = ArrayList<File>()
        Axis.getService(ILogService::class.java)?.fileLogList()?.let { logs.addAll(it) }
        feedbackData.customPathlist?.let { logs.addAll(it) }
        feedbackData.externPathlist?.let { logs.addAll(it) }
        val zip = LogUploadUtil.collectLogBySize(
            File(cache, "feedback_temp").absolutePath, logs.toTypedArray(), File(cache, "feedback_zip").absolutePath
        )
        if (zip == null) {
            listener?.onFailure(FailReason.CollectLogFail)
            return
        }
        listener?.onProgressChange(50)
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("appId", feedbackData.appId)
            .addFormDataPart("uid", feedbackData.uid)
            .addFormDataPart("guid", feedbackData.guid)
            .addFormDataPart("yyId", feedbackData.yyId)
            .addFormDataPart("marketChannel", feedbackData.marketChannel)
            .addFormDataPart("contentType", feedbackData.contentType ?: "")
            .addFormDataPart("feedbackMsg", feedbackData.feedbackMsg)
            .addFormDataPart("contactInfo", feedbackData.contactInfo)
            .addFormDataPart("file", File(zip).name, RequestBody.create(MediaType.parse("application/zip"), File(zip)))
        feedbackData.imagePathlist?.map(::File)?.filter { it.exists() }?.forEach {
            form.addFormDataPart("image", it.name, RequestBody.create(MediaType.parse("image/*"), it))
        }
        try {
            val request = Request.Builder().url(feedbackData.uploadUrl!!).post(form.build()).build()
            OkHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    listener?.onProgressChange(100)
                    listener?.onComplete()
                } else {
                    KLog.e(TAG, "upload failed: ${response.code()}")
                    listener?.onFailure(FailReason.UploadFail)
                }
            }
        } catch (e: Exception) {
            KLog.e(TAG, "upload failed", e)
            listener?.onFailure(FailReason.UploadFail)
        } finally {
            File(zip).delete()
        }
    }
}
