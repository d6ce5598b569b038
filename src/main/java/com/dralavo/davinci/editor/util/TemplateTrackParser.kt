/*
 * Builds a TimelineTrackConfig from a template material whose zip file is fetched through
 * DeBitmapLoader. parseFromMaterial downloads the zip when it is not cached. buildTimelineConfig
 * then unzips it into a fresh timestamped folder under rootDir, creates the main TrackInfo from
 * that folder, and copies its effect file to the effect conf path. applyVideoSize finally writes
 * the material's video width and height into the config. setRootDir must be called first.
 */
package com.dralavo.davinci.editor.util

import com.dralavo.commonutil.util.FileUtil
import com.dralavo.commonutil.util.MD5Util
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.track.TimelineTrackConfig
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.pojo.track.createTrackFromInput
import com.dralavo.davinci.util.DeBitmapLoader
import java.io.File
import tv.athena.klog.api.KLog

/**
 * 解析模板配置
 *
 */
class TemplateTrackParser {

    private lateinit var rootDir: String
    private val tag = "TrackConfigParser"

    /**
     * 将素材的视频尺寸写入配置
     */
    fun applyVideoSize(item: MaterialItem, trackConfig: TimelineTrackConfig) {
        // If the material has no extra or no videoSize, the config is left unchanged.
        val videoSize = item.extra?.videoSize
        videoSize?.let {
            trackConfig.setStyleLevel(it.width)
            trackConfig.setPaddingLevel(it.height)
        }
    }

    /**
     * 根据模型，构建TimelineConfig
     */
    fun buildTimelineConfig(materialItem: MaterialItem): TimelineTrackConfig {
        //创建根目录
        val rootFile = File(rootDir)
        if (!rootFile.exists()) {
            rootFile.mkdirs()
        }
        val zipHash = MD5Util.md5(materialItem.zipUrl)
        // Only the first six hex characters of the MD5 are kept. For example, a hash starting
        // a1b2c3 gives a folder named a1b2c3_<millis>.
        val finalHash = zipHash.substring(0, 6)
        val zipFile = DeBitmapLoader.getCacheFile(materialItem.zipUrl!!)
        //加上时间戳，来解决模板 xx.zip 的名字重复问题
        val destDir = "$rootDir${File.separator}${finalHash}_${System.currentTimeMillis()}"

        val destDirFile = File(destDir)
        // Any folder already at this path is deleted so that the unzip starts into an empty
        // folder.
        if (destDirFile.exists()) {
            FileUtil.deleteDirectory(destDirFile, true)
        }

        unzipTo(zipFile, destDir)

        val trackInfo: TrackInfo? = createTrackFromInput(destDir, materialItem)

        val templateItem = TimelineTrackConfig()
        // If no TrackInfo can be created, the config is still returned, just without a main track.
        if (trackInfo != null) {
            try {
                val confPath = trackInfo.buildEffectConfPath()
                val confFile = File(confPath)
                if (!confFile.exists()) {
                    confFile.delete()
                }
                confFile.createNewFile()
                // Any IO failure while preparing the conf file is printed, and the track is still
                // set as the main track.
                FileUtil.copyFile(File(trackInfo.buildEffectPath()), confFile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            templateItem.setMainTrack(trackInfo)
        }
        return templateItem
    }

    /**
     * Returns true only when ZipUtils.unzip completes without throwing.
     */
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
     * 根据素材构建模板的配置，未缓存时先下载
     */
    suspend fun parseFromMaterial(materialItem: MaterialItem): TimelineTrackConfig? {
        //xx.zip 压缩包可能重复，不能用 MD5(zipUrl) 作为目录名字
        val zipUrl = materialItem.zipUrl!!
        if (DeBitmapLoader.isCached(zipUrl)) {
            return buildTimelineConfig(materialItem).also {
                applyVideoSize(materialItem, it)
            }
        }
        //正在下载，可以忽略这次更新
        if (DeBitmapLoader.isDownloading(zipUrl)) {
            return null
        }

        // Suspends until the zip has downloaded; on success the cached zip is unpacked the same
        // way as on a cache hit.
        val downloadInfo: DownloadInfo = download(hashCode(), zipUrl)

        if (downloadInfo.STATUS == DownloadInfo.STATUS_SUCCESS) {
            return buildTimelineConfig(materialItem).also {
                applyVideoSize(materialItem, it)
            }
        }
        //错误情况，回调空
        if (downloadInfo.STATUS == DownloadInfo.STATUS_FAILED) {
            KLog.e(tag, "TimelineConfig from parseFromMaterial failed")
            return null
        }

        return null
    }

    fun setRootDir(rootDir: String) {
        this.rootDir = rootDir
    }
}
