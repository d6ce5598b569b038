/*
 * Receives a report entry with an id, time, level and message text.
 */
package push.api

interface StatisticsReporter {
    fun onReport(id: String, time: Long, level: String, message: String)
}
