package image

import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File
import java.util.UUID
import tv.athena.util.RuntimeInfo

/**
 * Disk cache of AI results: one file per input file MD5, AI type and extras, under
 * <cache>/ai_image_cache, so the same photo with the same AI settings skips the server.
 */
class AiImageCache private constructor(private val dir: File) {

    companion object {
        val instance: AiImageCache by lazy { AiImageCache(File(RuntimeInfo.sAppContext.cacheDir, "ai_image_cache")) }
    }

    /** True when the bean has no single server config, so its first AI task is what gets cached. */
    fun isServerCfgMissing(bean: InputBean): Boolean = bean.serverInputCfg?.params.isNullOrEmpty()

    fun getCachedPath(bean: InputBean, md5: String, serverAiType: String?, extras: String?): String? =
        fileOf(md5, serverAiType, extras).takeIf { md5.isNotEmpty() && it.isFile }?.absolutePath

    fun cacheImage(bean: InputBean, md5: String, path: String?, serverAiType: String?, extras: String?) {
        if (md5.isEmpty() || path == null || !File(path).isFile) return
        dir.mkdirs()
        File(path).copyTo(fileOf(md5, serverAiType, extras), true)
    }

    private fun fileOf(md5: String, serverAiType: String?, extras: String?): File =
        File(dir, md5 + "_" + UUID.nameUUIDFromBytes("$serverAiType|$extras".toByteArray()))
}
