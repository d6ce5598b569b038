package tv.athena.util.compress

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * The zip work behind CompressUtils: unzip into a folder, zip a file or folder beside itself, zip a
 * list of files keeping only the direct children of listed folders.
 */
internal object UtilZip {

    fun decompress(srcFile: File, destPath: String) = decompress(srcFile, File(destPath))

    fun decompress(srcFile: File) = decompress(srcFile, srcFile.parentFile!!)

    fun decompress(srcFile: File, destFile: File) {
        ZipInputStream(FileInputStream(srcFile).buffered(CompressUtils.BUFFER)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(destFile, entry.name)
                if (!out.canonicalPath.startsWith(destFile.canonicalPath + File.separator)) {
                    entry = zip.nextEntry
                    continue
                }
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    FileOutputStream(out).use { zip.copyTo(it, CompressUtils.BUFFER) }
                }
                entry = zip.nextEntry
            }
        }
    }

    /** Writes srcFile (a file or a whole folder) to srcFile's path + ".zip" and returns that file. */
    fun compress(srcFile: File): File {
        val dest = File(srcFile.path + CompressUtils.ZIP)
        val temp = File(dest.path + CompressUtils.TEMP)
        ZipOutputStream(FileOutputStream(temp)).use { zip -> addEntry(zip, srcFile, srcFile.name, Int.MAX_VALUE) }
        dest.delete()
        temp.renameTo(dest)
        return dest
    }

    fun compressFilesIgnoreSubSub(files: List<File>, destPath: String) {
        ZipOutputStream(FileOutputStream(destPath)).use { zip ->
            for (file in files) {
                addEntry(zip, file, file.name, 1)
            }
        }
    }

    private fun addEntry(zip: ZipOutputStream, file: File, name: String, depth: Int) {
        if (file.isDirectory) {
            if (depth <= 0) return
            zip.putNextEntry(ZipEntry("$name/"))
            zip.closeEntry()
            file.listFiles()?.forEach { addEntry(zip, it, "$name/${it.name}", depth - 1) }
        } else {
            zip.putNextEntry(ZipEntry(name))
            FileInputStream(file).use { it.copyTo(zip, CompressUtils.BUFFER) }
            zip.closeEntry()
        }
    }
}
