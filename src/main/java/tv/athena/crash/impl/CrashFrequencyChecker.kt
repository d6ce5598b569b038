/*
 * Keeps crash timestamps, stored through CrashPref, inside a sliding window of 150000 ms (2.5
 * minutes). crashFrequencyCheck reports three or more crashes within that window. Pruning happens
 * on each read.
 */
package tv.athena.crash.impl

object CrashFrequencyChecker {
    private var FrequencyTime :Long = 150000
    private var FrequencyCount : Long = 3

    fun addCrashCountRecord() {
        CrashPref.getCrashTimeStamps().apply {
            val now = System.currentTimeMillis()
            // Pruning before appending keeps the stored list limited to recent crashes.
            deleteExpiredRecord(this, now, FrequencyTime)
            add(now)
            CrashPref.putCrashTimeStamps(this)
        }
    }

    fun crashFrequencyCheck(): Boolean {
        CrashPref.getCrashTimeStamps().apply {
            deleteExpiredRecord(this, System.currentTimeMillis(), FrequencyTime)
            // Pruning here is not saved. Crashes at 0 s, 60 s and 120 s checked at 140 s give 3,
            // so true. Checked at 170 s, the first is dropped, giving 2, so false.
            return this.size >= FrequencyCount
        }
    }

    fun decreaseCrashCount() {
        CrashPref.getCrashTimeStamps().apply {
            if(this.isNotEmpty()){
                // Index 0 is the oldest entry, because timestamps are appended in time order.
                removeAt(0)
            }
        }.apply {
            CrashPref.putCrashTimeStamps(this)
        }
    }

    private fun deleteExpiredRecord(recordTimestamps: MutableList<Long>, now: Long, FrequencyTime: Long) {
        val listOld = ArrayList<Long>()
        recordTimestamps.forEach {
            // The test is strictly greater, so a record exactly 150000 ms old is kept.
            if (now - it > FrequencyTime) {
                listOld.add(it)
            }
        }
        recordTimestamps.removeAll(listOld)
    }
}
