package tv.athena.feedback.api

import tv.athena.core.axis.AxisProvider
import tv.athena.feedback.hide.FeedbackService

// The Axis framework looks this class up by its name
class `IFeedbackService$$AxisBinder` : AxisProvider<IFeedbackService> {
    override fun buildAxisPoint(clazz: Class<IFeedbackService>): IFeedbackService {
        return FeedbackService()
    }
}
