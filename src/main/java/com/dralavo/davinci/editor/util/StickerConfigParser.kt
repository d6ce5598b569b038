/*
 * Builds a sticker TrackInfo from a sticker image. parseFromMaterial first makes sure the image is
 * in DeBitmapLoader's cache, downloading it through download() when needed. buildTrackInfo then
 * unpacks a bundled effect archive into a folder under rootDir named by the MD5 of the URL, copies
 * the image in as 1.png, and reads back the effect file name, the image file name and the image
 * size. setRootDir must be called before either method, because rootDir is lateinit.
 */
package com.dralavo.davinci.editor.util

import android.text.TextUtils
import android.util.Size
import com.dralavo.commonutil.util.FileUtil
import com.dralavo.commonutil.util.MD5Util
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.util.DeBitmapLoader
import image.ImageSizeUtils
import java.io.File
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * 解析贴纸配置
 *
 */
class StickerConfigParser {

    private lateinit var rootDir: String
    private val tag = "StickerConfigParser"

    /**
     * 从缓存中构建贴纸的配置
     */
    fun buildTrackInfo(stickerUrl: String, stickerFile: File): TrackInfo? {
        //创建根目录
        val rootFile = File(rootDir)
        if (!rootFile.exists()) {
            rootFile.mkdirs()
        }

        //预置的效果文件
        val zipPath = run {
            // The same URL always maps to the same folder, so the asset archive is unpacked only
            // the first time and later calls reuse that folder.
            val hashKey = MD5Util.md5(stickerUrl)
            val filePath = "$rootDir${File.separator}$hashKey"

            val file = File(filePath)
            if (!file.exists()) {
                FileUtil.copyAssetAndUnzip(RuntimeInfo.sAppContext, "sticker_effect.zip", filePath)
            }
            filePath
        }

        //构建 1.png
        val imageFile = File(zipPath, "1.png")
        // An existing 1.png is kept, so the image is copied only once per URL. Copy failures are
        // only printed, and the scan below decides whether a track can be built.
        if (!imageFile.exists()) {
            try {
                FileUtil.copyFile(stickerFile, imageFile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        var stickerEffectPath: String? = null
        var stickerImgPath: String? = null

        // The order of File.list is unspecified, so when there are several images or .ofeffect
        // files, whichever is listed first wins. Extensions are matched without regard to case.
        File(zipPath).list()?.forEach {
            if (stickerEffectPath == null) {
                if (it.endsWith(".ofeffect", true)) {
                    stickerEffectPath = it
                }
            }
            if (stickerImgPath == null) {
                if (it.endsWith(".png", true) || it.endsWith(".jpg", true) || it.endsWith(".jpeg", true)) {
                    stickerImgPath = it
                }
            }
        }

        if (!TextUtils.isEmpty(stickerEffectPath)) {
            KLog.i(tag, "stickerEffectPath: $stickerEffectPath")
            // A leading separator makes each name relative to zipPath, so a.ofeffect becomes
            // /a.ofeffect, and the image size below is read from zipPath joined with that name.
            stickerEffectPath = "${File.separator}$stickerEffectPath"
        }

        if (!TextUtils.isEmpty(stickerImgPath)) {
            KLog.i(tag, "stickerImgPath: $stickerImgPath")
            stickerImgPath = "${File.separator}$stickerImgPath"
        }

        // If either name was not found, null is returned before the image is read.
        stickerImgPath?: run { return null }

        stickerEffectPath?: run { return null }

        //获取贴纸的大小
        val size: Size = ImageSizeUtils.getImageSize("$zipPath$stickerImgPath")
        // A zero width or height means the image size could not be read, so null is returned.
        if (size.width == 0 || size.height == 0) return null

        val basePath = zipPath
        return TrackInfo(
            trackDir = basePath,
            trackType = 1,
            effectPath = stickerEffectPath,
            resPath = stickerImgPath,
            resWidth = size.width,
            resHeight = size.height
        ).also {
            it.trackDir = zipPath
        }
    }

    /**
     * 根据素材图片，构建贴纸的TrackInfo，图片未缓存时先下载
     * @param materialItem[MaterialItem] 贴纸素材的信息，imgUrl 为空时返回 null
     * @return [TrackInfo] 贴纸的配置信息
     */
    suspend fun parseFromMaterial(materialItem: MaterialItem): TrackInfo? {
        val url = materialItem.imgUrl
        if (TextUtils.isEmpty(url)) {
            return null
        }

        // On a cache hit the track is built from the cached file without suspending.
        if (DeBitmapLoader.isCached(url)) {
            val file = DeBitmapLoader.getCacheFile(url!!)
            return buildTrackInfo(url, file)
        }

        //正在下载，可以忽略这次更新
        if (DeBitmapLoader.isDownloading(url)) {
            return null
        }

        // Suspends until the loader calls back, using this instance's hash code as the load tag.
        val downloadInfo: DownloadInfo = download(hashCode(), url!!)

        if (downloadInfo.STATUS == DownloadInfo.STATUS_SUCCESS) {
            return buildTrackInfo(url, DeBitmapLoader.getCacheFile(url))
        }

        //错误情况，回调空
        if (downloadInfo.STATUS == DownloadInfo.STATUS_FAILED) {
            KLog.e(tag, "TimelineConfig from parseFromMaterial failed")
            return null
        }

        // Reached only for a status other than the two constants, which download() never produces.
        return null
    }

    fun setRootDir(rootDir: String) {
        this.rootDir = rootDir
    }

}
