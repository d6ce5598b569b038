package tv.athena.util.permissions.request

/** Goes on with a request that waited for its rationale, or cancels it. */
interface IRequestExecutor {
    fun execute()

    fun cancel()
}
