package tv.athena.feedback.hide.logupload.logcompress

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Zips log files into one archive and unpacks archives, with java.util.zip.
 */
class LogZipCompress private constructor() {
    companion object {
        private val instance = LogZipCompress()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Unpacks every file of the archive flat into destDir.
     */
    fun decompress(zip: File, destDir: String) {
        File(destDir).mkdirs()
        ZipInputStream(zip.inputStream().buffered()).use { zin ->
            var entry = zin.nextEntry
            while (entry != null) {
                if (!entry.isDirectory) {
                    File(destDir, File(entry.name).name).outputStream().use { zin.copyTo(it) }
                }
                entry = zin.nextEntry
            }
        }
    }

    /**
     * Packs the files that exist (by name, flat) into a new zip under outDir; (0, its path) on success, else
     * (the error code, null): 1 when a file can't be read or the zip can't be written.
     */
    fun compressFiles(files: ArrayList<File>, level: Int, outDir: String): Pair<Int?, String?> {
        val zip = File(outDir, "feedback_${System.currentTimeMillis()}.zip")
        return try {
            ZipOutputStream(zip.outputStream().buffered()).use { out ->
                out.setLevel(level)
                for (file in files.filter { it.isFile }) {
                    out.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
            Pair(0, zip.absolutePath)
        } catch (e: Exception) {
            zip.delete()
            Pair(1, null)
        }
    }
}
