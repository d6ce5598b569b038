/*
 * Orders beat maps ascending by their "index" entry; a map without that key throws on the !!
 * access.
 */
package com.dralavo.audioanalyzer

object IndexComparator : Comparator<HashMap<String, Float>> {
    override fun compare(o1: HashMap<String, Float>, o2: HashMap<String, Float>): Int {
        when {
            o1["index"]!! > o2["index"]!! -> {
                return 1
            }
            o1["index"]!! < o2["index"]!! -> {
                return -1
            }
            else -> {
                return 0
            }
        }
    }
}
