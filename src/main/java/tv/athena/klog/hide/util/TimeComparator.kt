package tv.athena.klog.hide.util

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Orders log files newest first by the `yyyy_MM_dd_HH[_mm]` stamp in their names, or by their
 * modification time when a name has none.
 */
class TimeComparator : Comparator<File> {
    private val stamp = Regex("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}(_[0-9]{2})?")

    private fun createTime(file: File): Long {
        val found = stamp.find(file.name) ?: return file.lastModified()
        val pattern = if (found.groups[1] != null) "yyyy_MM_dd_HH_mm" else "yyyy_MM_dd_HH"
        return try {
            SimpleDateFormat(pattern, Locale.US).parse(found.value)?.time ?: file.lastModified()
        } catch (e: Exception) {
            file.lastModified()
        }
    }

    /** Files of the same stamp: name_2 is newer than name_1, which is newer than name. */
    override fun compare(o1: File, o2: File): Int = createTime(o2).compareTo(createTime(o1)).takeIf { it != 0 }
        ?: compareValuesBy(o2, o1, { it.name.length }, { it.name })
}
