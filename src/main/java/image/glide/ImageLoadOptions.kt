/*
 * Glide loading options with a data-only disk cache by default.
 */
package image.glide

import com.bumptech.glide.load.engine.DiskCacheStrategy

class ImageLoadOptions(
    val enabled: Boolean = false,
    val diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.DATA
)
