/*
 * Receives the name, key and value of an over-length string put.
 */
package tv.athena.util.pref

interface IPrefMonitor {
    fun onPutOverLengthString(name: String, key: String, value: String)
}
