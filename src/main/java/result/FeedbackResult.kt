package result

/**
 * The outcome of one feedback submission: the server's code (negative when it failed) and a
 * message, with the failure reason when there is one.
 */
data class FeedbackResult(val code: Int, val msg: String?, val reason: String? = null)
