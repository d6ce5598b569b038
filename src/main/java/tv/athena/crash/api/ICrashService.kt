package tv.athena.crash.api

/**
 * Crash reporting: start the crash SDK once, configure it, and tell whether the app crashes often.
 */
interface ICrashService {
    fun config(): ICrashConfig

    fun crashFrequencyCheck(): Boolean

    fun start(crashAppid: String, guid: String)
}
