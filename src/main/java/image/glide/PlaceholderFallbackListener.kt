package image.glide

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import com.yy.bimodule.resourceselector.resource.service.drawable.CrossFadeDrawable

import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * Cross-fades from the placeholder to the loaded image over 200 ms. This only happens for view
 * targets (ViewTarget) with a non-zero placeholder, for a resource that did not come from memory cache,
 * and for images that are not WebP or GIF animations.
 */
class PlaceholderFallbackListener(
    val placeholderRes: Int
) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        KLog.e("ImageService-Glide", "onLoadFailed->model=$model, cause=${e?.rootCauses}, message=${e?.message}")
        return false
    }

    override fun onResourceReady(drawable: Drawable?, model: Any?, target: Target<Drawable>?, dataResource: DataSource?, isFirstResource: Boolean): Boolean {
        KLog.i("ImageService-Glide", "onResourceReady->model=$model, dataResource=${dataResource?.name}")
        if (target is ViewTarget<*, *>) {
            if (placeholderRes != 0 && dataResource != DataSource.MEMORY_CACHE && drawable !is WebpDrawable && drawable !is GifDrawable) {
                val td = CrossFadeDrawable(arrayOf(ContextCompat.getDrawable(RuntimeInfo.getSAppContext(), placeholderRes), drawable), false)
                td.setDuration(200)
                (target.view as ImageView).setImageDrawable(td)
                td.startTransition(1)
                // Returning true stops Glide from setting the resource itself, because the
                // CrossFadeDrawable already holds it.
                return true
            }
        }
        return false
    }
}
