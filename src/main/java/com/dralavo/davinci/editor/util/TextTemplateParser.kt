/*
 * Unpacks a text template zip into a folder under rootDir and returns that folder's path.
 * parseFromMaterial makes sure the zip is in DeBitmapLoader's cache, downloading it when needed.
 * unpackTemplate then copies a default font from assets, and clears and refills a folder named by
 * the first six characters of the MD5 of the zip URL. rootDir must be set with setRootDir before
 * parsing.
 */
package com.dralavo.davinci.editor.util

import android.text.TextUtils
import com.dralavo.commonutil.util.FileUtil
import com.dralavo.commonutil.util.MD5Util
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.util.DeBitmapLoader
import java.io.File
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * 解析文字模板配置
 *
 */
class TextTemplateParser {

    private lateinit var rootDir: String

    /**
     * The font directory path is computed once, on first use, from the app's files directory.
     */
    val textFontDir: String by lazy {
        RuntimeInfo.sAppContext.filesDir.absolutePath +
                File.separator + "text_template" + File.separator + "text_font"
    }

    companion object {
        private const val TAG = "TextTemplateParser"
    }

    /**
     * 加载解压状态下的模版
     */
    private fun unpackTemplate(materialItem: MaterialItem): String {
        //创建根目录
        val rootFile = File(rootDir)
        if (!rootFile.exists()) {
            rootFile.mkdirs()
        }

        //从assets拷贝默认字体
        copyDefaultFont()

        //解压zip
        val zipHash = MD5Util.md5(materialItem.zipUrl)
        val finalHash = zipHash.substring(0, 6)
        val zipFile = DeBitmapLoader.getCacheFile(materialItem.zipUrl!!)
        // There is no timestamp in this name, so the same zip URL replaces the same folder on
        // every call.
        val destDir = "$rootDir${File.separator}$finalHash"

        val destDirFile = File(destDir)
        if (destDirFile.exists()) {
            FileUtil.deleteDirectory(destDirFile, true)
        }
        // The folder path is returned even when unzipping fails, because the result flag is not
        // checked.
        unzipTo(zipFile, destDir)

        return destDir
    }

    /**
     * 拷贝默认字体
     */
    private fun copyDefaultFont() {
        val textFontParentDir = File(textFontDir)
        // The font is copied only when the font directory is missing, so an existing directory is
        // left as it is.
        if (!textFontParentDir.exists()) {
            FileUtil.copyAsset(
                RuntimeInfo.sAppContext,
                "en.ttf",
                textFontDir
            )
        }
    }

    private fun unzipTo(zipFile: File, destDir: String): Boolean {
        var result = false
        try {
            val destDirFile = File(destDir)

            ZipUtils.unzip(zipFile, destDirFile)
            result = true

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 根据素材解压文字模板，未缓存时先下载
     */
    suspend fun parseFromMaterial(materialItem: MaterialItem): String? {
        val url = materialItem.zipUrl
        if (TextUtils.isEmpty(url)) {
            return null
        }

        if (DeBitmapLoader.isCached(url)) {
            return unpackTemplate(materialItem)
        }

        //正在下载，可以忽略这次更新
        if (DeBitmapLoader.isDownloading(url)) {
            return null
        }

        // Suspends until the download finishes; a URL that was already downloading returned null
        // above instead of waiting here.
        val downloadInfo: DownloadInfo = download(hashCode(), url!!)

        if (downloadInfo.STATUS == DownloadInfo.STATUS_SUCCESS) {
            return unpackTemplate(materialItem)
        }

        //错误情况，回调空
        if (downloadInfo.STATUS == DownloadInfo.STATUS_FAILED) {
            KLog.e(TAG, "trackInfo from parseFromMaterial failed")
            return null
        }

        return null
    }

    fun setRootDir(rootDir: String) {
        this.rootDir = rootDir
    }
}
