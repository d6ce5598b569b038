package com.fenlatra.feedbackapi

import com.fenlatra.feedback.FeedbackServiceImpl
import tv.athena.core.axis.AxisProvider

// The Axis framework looks this class up by its name
class `FeedbackService$$AxisBinder` : AxisProvider<FeedbackService> {
    /**
     * Ignores clazz and builds a new FeedbackServiceImpl on every call, so instances share no
     * state.
     */
    override fun buildAxisPoint(clazz: Class<FeedbackService>): FeedbackService {
        return FeedbackServiceImpl()
    }
}
