/*
 * Orders beat maps descending by their "value" entry, strongest first; a missing key throws on the
 * !! access.
 */
package com.dralavo.audioanalyzer

object ValueComparator : Comparator<HashMap<String, Float>> {
    override fun compare(o1: HashMap<String, Float>, o2: HashMap<String, Float>): Int {
        when {
            o1["value"]!! < o2["value"]!! -> {
                return 1
            }
            o1["value"]!! > o2["value"]!! -> {
                return -1
            }
            else -> {
                return 0
            }
        }
    }
}
