/*
 * Builds one upload archive from app log files and also offers two helpers: one reads a log's
 * creation time from its name, the other writes a bitmap to disk. collectLogBySize drives the main
 * path. fillAppLogs sorts the candidates and keeps those that fit a byte budget, and getSdFreeSize
 * checks external storage against that same budget. Archived logs are then unpacked into a temp
 * directory, and plain and unpacked files are merged with name-based de-duplication.
 * LogZipCompress zips the merged list into logPath, and the temp directory is removed afterwards.
 * The object holds only constants and compiled patterns, so calls share no mutable state.
 */
package tv.athena.feedback.hide.logupload

import android.graphics.Bitmap
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.util.Log
import androidx.annotation.WorkerThread
import com.dralavo.commonutil.util.FileUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.ParseException
import java.util.Arrays
import java.util.regex.Pattern
import tv.athena.feedback.hide.logupload.logcompress.LogZipCompress
import tv.athena.klog.api.KLog
import tv.athena.klog.hide.util.TimeComparator
import tv.athena.util.FP
import tv.athena.util.TimeUtils
import tv.athena.util.valid.BlankUtil

object LogUploadUtil {

    val TAG = "feedback_LogUploadUtil"

    /**
     * Equals 3 * 1024 * 1024 = 3145728 bytes.
     */
    val IMG_SIZE_ZOOM_LIMIT: Int = 3 * 1024 * 1024
    private const val AVERAGE_LOG_ZIP_COMPRESSION_RATIO = 0.15f

    /**
     * Matches four digits followed by three two-digit groups, all joined by underscores, which is
     * the hour-level stamp that LOG_DATE_FORMAT_STR parses.
     */
    private const val PATTERN_STR = "[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}"

    /**
     * Same as PATTERN_STR plus a fifth two-digit group for minutes, which is parsed with
     * LOG_DATE_WITH_MINUTE_FORMAT_STR.
     */
    private const val PATTERN_WITH_MINUTE_STR = "[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}"
    private val LOG_DATE_FORMAT_STR = "yyyy_MM_dd_HH"

    private val LOG_DATE_WITH_MINUTE_FORMAT_STR = "yyyy_MM_dd_HH_mm"
    private val PATTERN = Pattern.compile(PATTERN_STR)
    private val PATTERN_WITH_MINUTE = Pattern.compile(PATTERN_WITH_MINUTE_STR)

    private const val PATTERN_FOR_LOG_NAME = ".*[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}.*"

    /**
     * Names of this shape, an "Android_" prefix followed by six dash-joined digit groups, are
     * treated as archives that were already uploaded, and collectLogBySize deletes them instead of
     * unpacking them.
     */
    private val REGEX_FOR_UPLOAD_ZIP_NAME = Regex("Android_.*[0-9]{4}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}.*")

    /**
     * The suffix check is case-sensitive, so a name ending in ".ZIP" counts as a plain log.
     */
    private fun checkCompressed(fileName: String) =
        fileName.endsWith(".zip") || fileName.endsWith(".7z")


    /**
     * Returns false only for a null or empty array. Otherwise it returns true even when no file
     * fits the budget, so the caller may still get an empty srcLogFiles.
     */
    private fun fillAppLogs(srcLogFiles: MutableList<File>, logFiles: Array<File>?): Boolean {
        if (logFiles == null || logFiles.isEmpty()) {
            KLog.e(TAG, "logArray == null || logArray.size == 0")
            return false
        }
        Arrays.sort(logFiles, TimeComparator())
        // The budget is in bytes. For example, if COMPRESS_SIZE were 2, it would be 2 * 1024 *
        // 1024 * 10 = 20971520. A file that does not fit is skipped, but the loop keeps going, so
        // a smaller file later in sorted order can still be added.
        var sizeLimit: Float = (LogUploadTask.COMPRESS_SIZE * 1024 * 1024 * 10).toFloat()
        for (file in logFiles) {
            if (file.exists() && !file.isDirectory) {
                if (checkCompressed(file.name)) {
                    if ((sizeLimit - file.length()) >= 0) {
                        sizeLimit -= file.length()
                        srcLogFiles.add(file)
                    }
                } else {
                    if ((sizeLimit - file.length()) >= 0) {
                        sizeLimit -= file.length()
                        srcLogFiles.add(file)
                    } else {
                        KLog.e(TAG, "fillAppLogs discard file : " + file.name)
                    }
                }
            }
        }
        return true
    }

    /**
     * Free bytes are block size times available blocks, for example 4096 * 1000 = 4096000. Any
     * Throwable yields 0, which makes collectLogBySize give up.
     */
    private fun getSdFreeSize(): Long {
        val path: File = Environment.getExternalStorageDirectory()
        val statFs: StatFs
        var blockSize: Long = 0
        var availableBlocks: Long = 0
        try {
            statFs = StatFs(path.path)
            blockSize = statFs.blockSize.toLong()
            availableBlocks = statFs.availableBlocks.toLong()
        } catch (th: Throwable) {
            KLog.e(TAG, "sdFreeSize error ", th)
            return 0
        }
        return blockSize * availableBlocks
    }

    /**
     * The result of mkdirs is ignored. If the directory cannot be created, that only shows up
     * later when compression writes into it.
     */
    private fun insurePathExist(path: String) {
        val remoteHtmlDir = File(path)
        if (!remoteHtmlDir.exists()) {
            remoteHtmlDir.mkdirs()
        }
    }

    @Throws(IOException::class)
    private fun isDuplicationFile(fileList: ArrayList<File>, resultFile: File): Boolean {
        val fileName = resultFile.getName()
        for (oldFile in fileList) {
            if (oldFile.getName() == fileName) {
                KLog.i(
                    TAG, "isDuplicationFile " + resultFile.getCanonicalPath()
                            + "  " + oldFile.getCanonicalPath()
                )
                return true
            }
        }
        return false
    }

    /**
     * Returns the archive path reported by the compressor, or null when collection, the space
     * check or compression fails. tempDir receives unpacked archives and is deleted at the end on
     * the success path.
     */
    fun collectLogBySize(tempDir: String, logList: Array<File>?, logPath: String): String? {
        // step 1: 组建日志队列
        val srcLogs: MutableList<File> = ArrayList()
        val ret: Boolean = LogUploadUtil.fillAppLogs(srcLogs, logList)
        if (!ret) {
            KLog.e(TAG, "collectLogBySize !fillAppLogs(appLogFiles, logUploadTask)")
            return null
        }

        // step 2: 使用日志路径所在的 SD-Card，来进行剩余空间的判断
        val freeSize: Long = LogUploadUtil.getSdFreeSize()
        val sizeLimit = LogUploadTask.COMPRESS_SIZE * 1024 * 1024 * 10
        // Free space must be strictly larger than the budget; equal space is rejected.
        if (freeSize <= sizeLimit) {
            KLog.e(TAG, "collectLogBySize getSDFreeSize = " + freeSize + " <= " + sizeLimit)
            return null
        }
        var result: String? = null
        // step 3: 跑压缩算法
        val compressFiles: ArrayList<File> = ArrayList()
        if (srcLogs.isNotEmpty()) {
            for (f in srcLogs) {
                if (checkCompressed(f.name)) {
                    try {
                        // Archives under 200 bytes are deleted outright instead of being unpacked.
                        if (f.length() < 200) {
                            f.delete()
                            continue
                        }
                        if (REGEX_FOR_UPLOAD_ZIP_NAME.matches(f.name)) {
                            FileUtil.deleteFileSafely(f)
                            KLog.e(TAG, "collectLogBySize delete uploaded file " + f.absolutePath)
                            continue
                        }
                        // A failing unpack is logged and skipped, so the other files are still
                        // collected.
                        LogZipCompress.getInstance().decompress(f, tempDir)
                    } catch (e: Exception) {
                        KLog.e(TAG, "collectLogBySize ", e)
                    }

                } else {
                    // Among plain files, the first one with a given name wins and later same-named
                    // files are dropped.
                    if (!isDuplicationFile(compressFiles, f)) {
                        compressFiles.add(f)
                    }
                }
            }
        }
        val dir = File(tempDir)
        val fileList = dir.listFiles()
        if (fileList != null) {
            for (log in fileList) {
                if (!isDuplicationFile(compressFiles, log)) {
                    compressFiles.add(log)
                } else {
                    // A name clash gets "from_zip" appended directly to the full path, so "a.log"
                    // becomes "a.logfrom_zip". If that name is also taken, or the rename fails,
                    // the unpacked file is left out.
                    var newLog = File(log.getCanonicalPath() + "from_zip")
                    if (newLog.exists() || isDuplicationFile(compressFiles, newLog)) {
                        KLog.e(
                            TAG, "collectLogBySize renameFail " + newLog.getCanonicalPath()
                                    + " exists"
                        )
                    } else {
                        if (log.renameTo(newLog)) {
                            compressFiles.add(newLog)
                        }
                    }
                }
            }
        }
        if (compressFiles.size > 0) {
            LogUploadUtil.insurePathExist(logPath)
            val resultPair = LogZipCompress.getInstance()
                .compressFiles(compressFiles, 0, logPath)

            // Success requires errorId 0 and a non-blank path. This failure branch returns before
            // deleteDir, so the temp directory is kept.
            if (resultPair.first == null || resultPair.first!! != 0 ||
                BlankUtil.isBlank(resultPair.second)
            ) {
                KLog.e(TAG, "collectLogBySize compressFiles errorId = " + resultPair.first)
                return null
            } else {
                KLog.i(TAG, "collectLogBySize compressFiles success = " + resultPair.second)
                result = resultPair.second
            }
        }
        // This also runs when nothing was collected, in which case the method returns null after
        // cleaning up.
        deleteDir(dir)//临时解压目录文件删除
        return result
    }

    /**
     * Deletes depth first and stops at the first child that cannot be removed, returning false and
     * leaving the rest in place. A directory whose listing is null also returns false.
     */
    fun deleteDir(dir: File): Boolean {
        if (dir.isDirectory()) {
            val children = dir.list()
            if (children == null) {
                return false
            }
            //递归删除目录中的子目录下
            for (element in children) {
                val success = deleteDir(File(dir, element))
                if (!success) {
                    return false
                }
            }
        }
        return dir.delete()
    }


    /**
     * Falls back to lastModified when the name has no dot, no stamp matches, or parsing fails.
     */
    fun parseLogCreateTime(logFile: File): Long {
        var parsedCreateTime: Long = logFile.lastModified()
        if (logFile.name.contains(".")) {
            val logDesc = logFile.name.substring(0, logFile.name.lastIndexOf(".")) //yyyy_MM_dd_HH或者yyyy_MM_dd_HH_mm
            val withMinuteMatcher = PATTERN_WITH_MINUTE.matcher(logDesc)
            // The minute pattern is tried first because the hour pattern would also match the
            // first four groups of a minute stamp and lose the minutes.
            if (withMinuteMatcher.find()) {
                val createTimeStr = logDesc.substring(withMinuteMatcher.start(), withMinuteMatcher.end())
                try {
                    parsedCreateTime = TimeUtils.getSimpleDateFormat(LOG_DATE_WITH_MINUTE_FORMAT_STR)
                        .parse(createTimeStr)
                        .time
                } catch (ignored: ParseException) {
                    Log.e("LogManager", "printStackTrace", ignored)
                }
            } else {
                val matcher = PATTERN.matcher(logDesc)
                if (matcher.find()) {
                    val createTimeStr = logDesc.substring(matcher.start(), matcher.end())
                    try {
                        parsedCreateTime = TimeUtils.getSimpleDateFormat(LOG_DATE_FORMAT_STR)
                            .parse(createTimeStr)
                            .time
                    } catch (ignored: ParseException) {
                        Log.e("LogManager", "printStackTrace", ignored)
                    }
                }
            }
        }
        return parsedCreateTime
    }


    /**
     * The suffix constants include the dot because they are compared with the name's last
     * extension taken from its final ".".
     */
    val PNG_SUFFIX = ".png"
    val JPG_SUFFIX = ".jpg"

    val WEBP_SUFFIX = ".webp"
    @WorkerThread
    fun saveImg(
        bitmap: Bitmap?,
        name: String,
        parentPath: String,
        format: Bitmap.CompressFormat?
    ): String {
        var path: String
        //  format 不传就用 JPG
        var format = format
        if (format == null) {
            format = Bitmap.CompressFormat.JPEG
        }

        var fileName = ""
        // 以下根据传进来的 name 和 format.. 来智能判断用户传入的图片类型

        if (!TextUtils.isEmpty(name)) {
            var realSuffix = ""
            if (name.lastIndexOf(".") != -1) {
                realSuffix = name.substring(name.lastIndexOf("."), name.length)
            }
            fileName = name
            when (format) {
                Bitmap.CompressFormat.JPEG -> {
                    // Only the last extension is compared, so "shot.png" saved as JPEG becomes
                    // "shot.png.jpg".
                    if (JPG_SUFFIX != realSuffix) fileName += JPG_SUFFIX
                }
                Bitmap.CompressFormat.PNG -> {
                    if (PNG_SUFFIX != realSuffix) fileName += PNG_SUFFIX
                }
                Bitmap.CompressFormat.WEBP -> {
                    if (WEBP_SUFFIX != realSuffix) fileName += WEBP_SUFFIX
                }
                else -> {}
            }
        }

        // The name is resolved before this check, so bad input still goes through the name
        // handling before returning "".
        if (bitmap == null || bitmap.isRecycled || FP.empty(parentPath)) {
            KLog.e(TAG, "[saveImg] wrong params, parentPath: $parentPath")
            return ""
        }

        path = ""
        try {
            val parentFile = File(parentPath)
            if (!parentFile.exists()) {
                // mkdir creates only the last level, so a missing grandparent makes the later
                // stream open fail, and that failure is caught below.
                parentFile.mkdir()
            }
            val file = File(parentFile, fileName)

            // An existing file of the same name is replaced rather than kept.
            if (file.exists()) {
                file.delete()
            }

            val fos = FileOutputStream(file)
            bitmap.compress(format, 80, fos)
            fos.flush()
            fos.close()

            path = file.absolutePath

            KLog.d(TAG, "[saveImg] path: %s", path)
        } catch (e: Exception) {
            KLog.e(TAG, "save error", e)
        }

        return path
    }
}
