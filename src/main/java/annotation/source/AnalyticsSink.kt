/*
 * Receives named events with string parameters and supplies the ad-id key table.
 */
package annotation.source

interface AnalyticsSink {
    fun report(s: String, params: HashMap<String, String?>)
    fun getKeys(): HashMap<String, String>
}
