/*
 * Turns downloaded effect archives into usable files and tracks. A material's zipUrl is checked
 * against the DeBitmapLoader cache. If it is neither cached nor already downloading, it is
 * downloaded. The cached archive is then unzipped into a folder named from the first six
 * characters of the url's MD5. parseFromMaterial leads to parseExtracted, which extracts under
 * rootDir and builds a filter TrackInfo. getEmbedEffectRelativePath leads to prepareEmbedEffect,
 * which extracts under a track directory and returns the effect file's path relative to it.
 * setRootDir must run before parseExtracted, because rootDir is lateinit.
 */
package com.dralavo.davinci.editor.util

import android.text.TextUtils
import android.webkit.URLUtil
import com.dralavo.commonutil.util.MD5Util
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.pojo.track.createFilterTrack
import com.dralavo.davinci.util.DeBitmapLoader
import tv.athena.klog.api.KLog
import java.io.File

/**
 * 特效处理类。用来读取数据、复制文件、生成track的相关逻辑。
 */
class EffectParser {

    companion object {

        private const val TAG = "EmbedEffectParser"

        /**
         * 当需要 embed 类型时调用这个方法来取得真实目录名称："embed-" 加素材地址 md5 的前 6 位
         */
        fun embedDirName(item: MaterialItem): String {
            // For an MD5 beginning "a1b2c3" the result is "embed-a1b2c3". The same url always
            // gives the same name, so prepareEmbedEffect and processEmbedMaterial find the same
            // folder.
            val md5 = MD5Util.md5(item.zipUrl)
            val shortMd5 = md5.substring(0, 6)
            return "embed-$shortMd5"
        }
    }

    /**
     * Set only through setRootDir; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootDir: String

    /**
     * 这个方法使用的是同步任务，记得要在协程里使用
     *
     * 此方法先复制，再使用复制后的目录解析
     */
    fun parseExtracted(item: MaterialItem): TrackInfo? {
        val rootDir = rootDir
        val rootDirFile = File(rootDir)
        if (!rootDirFile.exists()) {
            rootDirFile.mkdirs()
        }

        val md5 = MD5Util.md5(item.zipUrl)
        val shortMd5 = md5.substring(0, 6)
        // 如果目录不存在，则从缓存文件解压到目标目录。
        val cacheDirFile = DeBitmapLoader.getCacheFile(item.zipUrl!!)
        // Unlike embed folders, this folder uses the bare six-character prefix, e.g. rootDir
        // "/x/filters" gives "/x/filters/a1b2c3".
        val positionDir = rootDir + File.separator + shortMd5
        val positionDirFile = File(positionDir)
        // Extraction happens only when the folder is absent, so an existing folder is reused
        // without checking its contents.
        if (!positionDirFile.exists()) {
            if (!copyFileTo(cacheDirFile, positionDir)) {
                KLog.e(TAG, "parseExtracted unzip failed: $positionDir")
                // Removing the partly extracted folder lets a later call retry, since the
                // existence check above would otherwise skip it.
                positionDirFile.deleteRecursively()
                return null
            }
        }

        return createFilterTrack(positionDir, item)
    }

    /**
     * 获取embed特效渲染依赖文件信息
     * @return 依赖的相对路径；无贴纸信息、非网络地址、正在下载或下载失败时返回 null
     **/
    suspend fun getEmbedEffectRelativePath(
        trackDir: String,
        stickerItem: MaterialItem?
    ): String? {
        if (stickerItem == null || !URLUtil.isNetworkUrl(stickerItem.zipUrl)) {
            return null
        }

        val effectUrl = stickerItem.zipUrl
        val loader = DeBitmapLoader
        // 配置已解析
        if (loader.isCached(effectUrl)) {
            return prepareEmbedEffect(trackDir, stickerItem)
        }

        // 这里已经在解析中了
        if (loader.isDownloading(effectUrl)) {
            // The running download is not awaited; the caller gets null and has to ask again
            // later.
            return null
        }

        // 解析还没发起
        val result = download(hashCode(), effectUrl!!)
        return when (result.STATUS) {
            1 -> {
                // 解析成功
                prepareEmbedEffect(trackDir, stickerItem)
            }
            -1 -> {
                KLog.e(TAG, "TimelineConfig from parseFromMaterial failed")
                null
            }
            else -> {
                null
            }
        }
    }

    /**
     * embed特效的文件准备。
     * 已存在则直接返回，否则从缓存文件解压到[trackDir]下。
     *
     * @return effect.json 所依赖的相对路径
     **/
    fun prepareEmbedEffect(trackDir: String, stickerItem: MaterialItem): String? {
        val trackDirFile = File(trackDir)
        if (!trackDirFile.exists()) {
            trackDirFile.mkdirs()
        }

        // 找到依赖的相对路径如："/embed/effect.json"
        var effectRelativePath = stickerItem.extra?.videoInput?.videoEffect
        // A null or empty path gives null, and nothing is extracted.
        if (TextUtils.isEmpty(effectRelativePath)) {
            KLog.i(TAG, "effectRelativePath isEmpty")
            return null
        }

        // 兼容无前置分隔符的路径，例如：effect.json
        if (!effectRelativePath!!.startsWith("/")) {
            effectRelativePath = File.separator + effectRelativePath
        }

        // 整包下载地址
        val effectUrl = stickerItem.zipUrl

        // embed 目录名
        val dataEmbedRealDir = embedDirName(stickerItem)

        // 并且复制文件
        val aimPath = trackDir + File.separator + dataEmbedRealDir
        // With trackDir "/t" and folder "embed-a1b2c3", fromPath is "/t/embed-a1b2c3/effect.json"
        // and the returned needPath is "embed-a1b2c3/effect.json", relative to trackDir.
        val fromPath = aimPath + effectRelativePath
        val needPath = dataEmbedRealDir + effectRelativePath
        // Only the effect file itself is tested, so a folder lacking it is extracted again on top
        // of its current contents.
        if (File(fromPath).exists()) {
            return needPath // 直接返回存在
        }
        //不存在 从磁盘中复制解压
        val cacheFileDir = DeBitmapLoader.getCacheFile(effectUrl!!)
        return if (copyFileTo(cacheFileDir, aimPath)) {
            needPath
        } else {
            null
        }
    }

    /**
     * @param material 贴纸信息
     *
     * 这个方法使用的是同步任务，记得要在协程里使用
     */
    suspend fun parseFromMaterial(material: MaterialItem): TrackInfo? {
        // Non-network urls, null included, give null without touching the cache.
        if (!URLUtil.isNetworkUrl(material.zipUrl)) {
            return null
        }

        val downloadUrl = material.zipUrl
        val loader = DeBitmapLoader
        val originalHashCode = hashCode()

        // 配置已解析
        if (loader.isCached(downloadUrl)) {
            return parseExtracted(material)
        }

        // 这里已经在解析中了
        if (loader.isDownloading(downloadUrl)) {
            return null
        }

        // 解析还没发起
        val result = download(originalHashCode, downloadUrl!!)
        return when (result.STATUS) {
            1 -> {
                // 解析成功
                parseExtracted(material)
            }
            -1 -> {
                // 解析失败
                KLog.e(TAG, "Filter trackInfo parseFromMaterial failed")
                null
            }
            else -> {
                null
            }
        }
    }

    fun setRootDir(rootDir: String) {
        this.rootDir = rootDir
    }

    /**
     * 复制文件
     */
    private fun copyFileTo(sourceZip: File, targetDirPath: String): Boolean {
        // Despite the name, the source is unzipped into the target directory. Any exception is
        // printed and turned into false, so callers see only success or failure.
        try {
            val targetDir = File(targetDirPath)
            ZipUtils.unzip(sourceZip, targetDir)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
}
