/*
 * Builds image URLs from a resource path and one of its domains, appending a size step chosen from
 * the domain's size list. getImageUrl clamps the size and caches the result per path.
 * getScaledImageUrl shrinks the size by a scale factor and does not use the cache.
 */
package image.glide

import android.text.TextUtils
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.bimodule.resourceselector.resource.service.ImageResource
import screen.ScreenUtils
import tv.athena.klog.api.KLog
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

private const val TAG = "ImageResourceUtil"

fun ImageResource.getImageUrl(size: Int): String {
    var desiredSize = size

    // Clamp to 240..460. For example, 100 becomes 240 and 600 becomes 460.
    if (desiredSize < 240) {
        desiredSize = 240
    }
    if (desiredSize > 460) {
        desiredSize = 460
    }

    // 先查询缓存
    val cachedUrl = ImageUrlCache.getCachedUrl(this.path)
    // A hit ignores desiredSize. An empty URL from a failed build is not cached.
    if (cachedUrl != null) {
        return cachedUrl
    }

    val url = buildImageUrl(this, desiredSize)
    if (url.isNotEmpty()) {
        ImageUrlCache.cacheUrl(this.path, url)
    }
    return url
}

fun ImageResource.getScaledImageUrl(size: Int): String {
    val factor = ImageUrlCache.getScaleFactor()
    // A size of zero or less maps to the original image. Otherwise, for example, 500 * 0.9 gives
    // 450.
    val realSize = if (size <= 0) Int.MAX_VALUE else (size * factor).toInt()
    return buildImageUrl(this, realSize)
}

private fun buildImageUrl(resource: ImageResource, realSize: Int): String {
    // The check is true when domains is null or empty.
    if (TextUtils.isEmpty(resource.path) || resource.domains?.isEmpty() != false) {
        KLog.e(TAG, "parseImageResource()-> path or domains is invalid")
        return ""
    }

    val domain = resource.findValidDomain(resource.domains)
    if (domain == null) {
        KLog.e(TAG, "parseImageResource()-> findValidDomain error")
        return ""
    }

    // Int.MAX_VALUE means no size step is requested, which leads to the original-image URL below.
    var finalSize = Int.MAX_VALUE
    if (realSize != Int.MAX_VALUE) {
        finalSize = pickClosestSize(domain, realSize)
    }

    val scheme = domain.findValidScheme()
    var path = resource.path
    // path is non-empty here, so indexing is allowed. A leading slash is added so host and path
    // join correctly.
    if (path[0] != '/') {
        path = "/$path"
    }

    val url: String
    // This also catches Int.MIN_VALUE from a domain with no sizes, and falls back to the original
    // image.
    if (finalSize in 1..10000) {
        url = String.format(
            Locale.US,
            "%s://%s%s/%s/%d",
            scheme,
            domain.host,
            path,
            domain.append,
            finalSize
        )
    } else {
        url = String.format(Locale.US, "%s://%s%s", scheme, domain.host, path)
        KLog.w(TAG, "Invalid ImageResource, use Original Image! Domain:%s ", domain)
    }

    KLog.d(TAG, "Request URL: %s", url)
    return url
}

private fun pickClosestSize(domain: ImageResource.Domain, realSize: Int): Int {
    if (domain.size == null || domain.size.isEmpty()) {
        return Int.MIN_VALUE
    }

    val sizes = domain.size
    // Sorts the domain's own size list in place.
    sizes.sort()
    var index: Int
    if (realSize > ScreenUtils.getRealWidth(RuntimeContext.getContext())) {
        // A request larger than the screen width takes the middle entry. For example, three sizes
        // give index 1.
        index = sizes.size / 2
    } else {
        var minSizeIndex = 0
        for (i in sizes.indices) {
            // The strict comparison keeps the earlier, smaller size on a tie. For example, sizes
            // [100, 300, 600] and 280 give distances 180, 20 and 320, which picks 300.
            if (abs(sizes.get(minSizeIndex) - realSize) > abs(sizes.get(i) - realSize)) {
                minSizeIndex = i
            }
        }
        index = minSizeIndex
    }

    // 速度优化的 幅度值
    index += ImageUrlCache.getSpeedOffset()
    // Clamping keeps the shifted index inside the list.
    index = max(index, 0)
    index = min(index, sizes.size - 1)
    return sizes[index]
}
