/*
 * Process-wide store for built image URLs and the factors used to size them.
 */
package image.glide

import androidx.collection.LruCache
import com.yy.bimodule.resourceselector.resource.service.ImageSizeConfig
import tv.athena.klog.api.KLog

object ImageUrlCache {
    private const val TAG = "ImageResourceUtil"

    /**
     * Holds up to 1024 path-to-URL entries. The least recently used entry is evicted first, and
     * the key ignores the requested size.
     */
    private val urlCache = LruCache<String, String>(1024)
    private var imageSizeConfig: ImageSizeConfig? = null

    init {
        ensureImageSizeConfig()
    }

    fun getCachedUrl(path: String): String? = urlCache.get(path)

    fun cacheUrl(path: String, url: String) {
        urlCache.put(path, url)
    }

    fun getScaleFactor(): Float {
        // The factor is 0.9.
        return 90 / 100f
    }

    fun getSpeedOffset(): Int {
        val avgMs = 0L
        val result = 0
        KLog.d(TAG, "Speed Offset $avgMs -> $result")
        // An offset of 0 leaves the closest-size choice unchanged.
        return result
    }

    private fun ensureImageSizeConfig() {
        if (imageSizeConfig == null) {
            imageSizeConfig = ImageSizeConfig(emptyList(), emptyList())
        }
    }
}
