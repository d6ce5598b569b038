/*
 * Implementation registered for IFeedbackService that hands both calls to FeedbackImpl, writing a
 * fixed version string to the log before each upload request.
 */
package tv.athena.feedback.hide

import android.app.Application
import tv.athena.annotation.ServiceRegister
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService
import tv.athena.klog.api.KLog

@ServiceRegister(serviceInterface = IFeedbackService::class)
class FeedbackService : IFeedbackService {
    override fun init(application: Application) {
        FeedbackImpl.init(application)
    }

    override fun sendNewLogUploadFeedback(feedbackData: FeedbackData) {

        KLog.i("FeedbackService", "version: 1.2.33-acme")
        FeedbackImpl.sendNewLogUploadFeedback(feedbackData)
    }

}
