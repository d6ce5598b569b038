package tv.athena.feedback.api

import android.app.Application

/**
 * Feedback with logs: init once per process, then each FeedbackData gets the logs of every process
 * flushed, zipped and uploaded with it.
 */
interface IFeedbackService {
    fun init(application: Application)

    fun sendNewLogUploadFeedback(feedbackData: FeedbackData)
}
