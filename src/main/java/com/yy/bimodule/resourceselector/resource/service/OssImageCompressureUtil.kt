/*
 * Rewrites image URLs with Alibaba Cloud OSS x-oss-process parameters so the server sends a
 * resized or lower-quality image, and builds screen-sized URLs for an ImageResource. compressUrl
 * takes quality and scale by type from the ImageLevel companion constants and reads only
 * avatarSize from the shared imageLevel instance. buildResourceUrl passes a width derived from the
 * real screen width to the getScaledImageUrl and getImageUrl extensions.
 */
package com.yy.bimodule.resourceselector.resource.service

import androidx.annotation.Keep
import com.dralavo.commonutil.system.RuntimeContext
import image.glide.getImageUrl
import image.glide.getScaledImageUrl
import screen.ScreenUtils
import tv.athena.klog.api.KLog
import java.util.Locale

/**
 * @description 阿里云，图片压缩最适参数服务
 */
object OssImageCompressureUtil {

    @JvmField
    var imageLevel: ImageLevel? = null

    /**
     * 压缩URL
     */
    fun compressUrl(url: String?, type: Int): String {

        // A null URL yields an empty string so the return type stays non-null; an empty URL is
        // returned unchanged.
        if (url == null) {
            KLog.i("OssService", "Can not compress is null.")
            return ""
        }
        if (url.isEmpty()) {
            KLog.i("OssService", "Can not compress URL $url, this url is empty.")
            return url
        }

        val newUrl: String

        // Type 3 selects Q_100 and p_100, type 1 Q_60 and p_60, and type 2 Q_60 and p_30; any
        // other type keeps the defaults of 60 and 60.
        var q = ImageLevel.DEFAULT_IMAGE
        var p = ImageLevel.DEFAULT_SCALE
        when (type) {
            3 -> {
                q = ImageLevel.DEFAULT_MATERIAL_IMAGE
                p = ImageLevel.DEFAULT_MATERIAL_SCALE
            }
            1 -> {
                q = ImageLevel.DEFAULT_PERSON_IMAGE
                p = ImageLevel.DEFAULT_PERSON_SCALE
            }
            2 -> {
                q = ImageLevel.DEFAULT_AVATAR_IMAGE
                p = ImageLevel.DEFAULT_AVATAR_SCALE
            }
            else -> {
            }
        }
        // 类型 5 保持原地址不压缩
        newUrl = if (url.startsWith("http")) {
            if (url.contains("?")) {
                // A URL that already has an x-oss-process=image parameter is returned as is, so
                // compressing an already compressed URL adds nothing.
                if (!url.contains("x-oss-process=image")) {
                    when (type) {
                        // Locale.US keeps the %d values in ASCII digits whatever the device
                        // locale. Example: with imageLevel null, a URL ending in a.jpg?x=1 becomes
                        // a.jpg?x=1&x-oss-process=image/resize,m_lfit,h_70,w_70.
                        2 -> String.format(
                            Locale.US,
                            "%s&x-oss-process=image/resize,m_lfit,h_%d,w_%d",
                            url,
                            imageLevel?.avatarSize ?: ImageLevel.DEFAULT_AVATAR_SIZE,
                            imageLevel?.avatarSize ?: ImageLevel.DEFAULT_AVATAR_SIZE
                        )
                        5 -> url
                        else -> String.format(
                            Locale.US,
                            "%s&x-oss-process=image/quality,Q_%d/resize,p_%d",
                            url,
                            q,
                            p
                        )
                    }
                } else {
                    url
                }
            } else {
                // Without a query string the parameter starts with '?'. Example: type 3 turns an
                // http URL ending in a.jpg into
                // a.jpg?x-oss-process=image/quality,Q_100/resize,p_100, and type 0 gives Q_60 and
                // p_60.
                when (type) {
                    2 -> String.format(
                        Locale.US,
                        "%s?x-oss-process=image/resize,m_lfit,h_%d,w_%d",
                        url,
                        imageLevel?.avatarSize ?: ImageLevel.DEFAULT_AVATAR_SIZE,
                        imageLevel?.avatarSize ?: ImageLevel.DEFAULT_AVATAR_SIZE
                    )
                    5 -> url
                    else -> String.format(
                        Locale.US,
                        "%s?x-oss-process=image/quality,Q_%d/resize,p_%d",
                        url,
                        q,
                        p
                    )
                }
            }
        } else {
            // Only URLs starting with http, which also covers https, are rewritten; other schemes
            // and local paths pass through unchanged.
            url
        }
        return newUrl
    }

    /**
     * size 4 and any unknown size ask for half the screen width, size 1 for a third, and size 5
     * passes -1 to getImageUrl instead of resizing. Example: a 1080 px screen gives 540 for size 4
     * and 360 for size 1.
     */
    fun buildResourceUrl(size: Int, imageResource: ImageResource): String {
        // The screen width is read on every call and divided as an integer, so an odd width rounds
        // down: 1081 gives 540 and 360.
        val screenWidth = ScreenUtils.getRealWidth(RuntimeContext.getApplicationContext())
        return when (size) {
            4 -> imageResource.getScaledImageUrl(screenWidth / 2)
            1 -> imageResource.getScaledImageUrl(screenWidth / 3)
            5 -> imageResource.getImageUrl(-1)
            else -> imageResource.getScaledImageUrl(screenWidth / 2)
        }
    }

    /**
     * A new instance starts from the companion defaults. In compressUrl the IMAGE constants feed
     * Q_, the SCALE constants feed p_, and avatarSize feeds h_ and w_.
     */
    @Keep
    class ImageLevel {
        companion object {
            const val DEFAULT_IMAGE = 60

            const val DEFAULT_MATERIAL_IMAGE = 100
            const val DEFAULT_PERSON_IMAGE = 60
            const val DEFAULT_AVATAR_IMAGE = 60
            const val DEFAULT_AVATAR_SIZE = 70

            const val DEFAULT_SCALE = 60
            const val DEFAULT_MATERIAL_SCALE = 100
            const val DEFAULT_PERSON_SCALE = 60
            const val DEFAULT_AVATAR_SCALE = 30
        }

        var image = DEFAULT_IMAGE
        var imageScale = DEFAULT_SCALE

        var personImage = DEFAULT_PERSON_IMAGE
        var personImageScale = DEFAULT_PERSON_SCALE

        var avatarImage = DEFAULT_AVATAR_IMAGE
        var avatarImageScale = DEFAULT_AVATAR_SCALE

        var materialImage = DEFAULT_MATERIAL_IMAGE
        var materialImageScale = DEFAULT_MATERIAL_SCALE

        var avatarSize = DEFAULT_AVATAR_SIZE
    }
}
