/*
 * Gives Java callers static zip entry points through @JvmStatic, each forwarding its arguments
 * unchanged to UtilZip and returning its result.
 */
package tv.athena.util.compress

import java.io.File
import java.io.IOException

object CompressUtils {
    private const val TAG = "CompressUtils"
    const val BUFFER = 1024
    const val ZIP = ".zip"
    const val TEMP = ".tmp"

    /**
     * The decompress overloads declare the broad Exception for Java callers, and compress declares
     * only IOException, so Java catch blocks must match each.
     */
    @Throws(Exception::class)
    @JvmStatic
    fun decompress(srcFile: File, destPath: String) = UtilZip.decompress(srcFile, destPath)

    @Throws(Exception::class)
    @JvmStatic
    fun decompress(srcFile: File, destFile: File) = UtilZip.decompress(srcFile, destFile)

    /**
     * Takes no destination, so UtilZip alone chooses where the output goes.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun decompress(srcFile: File) = UtilZip.decompress(srcFile)

    @JvmStatic
    @Throws(IOException::class)
    fun compress(srcFile: File) = UtilZip.compress(srcFile)

    @JvmStatic
    @Throws(IOException::class)
    fun compressFilesIgnoreSubSub(files: List<File>, destPath: String) = UtilZip.compressFilesIgnoreSubSub(files, destPath)
}
