/*
 * Implements FeedbackService and is registered through ServiceRegister; gotoFeedback opens
 * FeedbackActivity. FeedbackActivity looks up FeedbackService through Axis and uses its
 * imagePicker, which starts null.
 */
package com.fenlatra.feedback

import android.content.Context
import com.fenlatra.feedbackapi.FeedbackParam
import com.fenlatra.feedbackapi.FeedbackService
import com.fenlatra.feedbackapi.ImagePicker
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = FeedbackService::class)
class FeedbackServiceImpl : FeedbackService {

    override var imagePicker: ImagePicker? = null
    override var hiid: String? = null

    override fun gotoFeedback(context: Context, param: FeedbackParam) {
        FeedbackActivity.start(context, param)
    }
}
