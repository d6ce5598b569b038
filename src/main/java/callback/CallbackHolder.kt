package callback

/**
 * Holds the callback told of the activities' screen events (the status bar set up); none unless one is set.
 */
object CallbackHolder {

    private var callback: Callback? = null

    fun currentCallback(): Callback? = callback

    interface Callback {
        fun onActivityImmersionBarCreated()
    }
}
