/*
 * Glide listener that GlideImageService's load for drawable resource IDs attaches when
 * fallbackPlaceholder is set. When a static image arrives for an ImageView target, it shows a
 * CrossFadeDrawable of the placeholder and the loaded drawable instead of letting Glide set the
 * image. Failures are only logged and left to Glide.
 */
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

class RetryPlaceholderListener(
    val placeholderRes: Int
) : RequestListener<Drawable> {
    override fun onResourceReady(drawable: Drawable?, model: Any?, target: Target<Drawable>?, dataResource: DataSource?, isFirstResource: Boolean): Boolean {
        KLog.i("ImageService-Glide", "onResourceReady->model=$model, dataResource=${dataResource?.name}")
        if (target is ViewTarget<*, *>) {
            // The placeholder drawable comes from the application context via RuntimeInfo rather
            // than the view's context. Memory-cache hits and animated WebP or GIF results fall
            // through to false and are set by the target as usual.
            if (placeholderRes != 0 && dataResource != DataSource.MEMORY_CACHE && drawable !is WebpDrawable && drawable !is GifDrawable) {
                val td = CrossFadeDrawable(arrayOf(ContextCompat.getDrawable(RuntimeInfo.getSAppContext(), placeholderRes), drawable), false)
                td.setDuration(200)
                (target.view as ImageView).setImageDrawable(td)
                td.startTransition(1)

                // Returning true stops the target from replacing the CrossFadeDrawable just set on
                // the view.
                return true
            }
        }
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        KLog.e("ImageService-Glide", "onLoadFailed->model=$model, cause=${e?.rootCauses}, message=${e?.message}")
        // Returning false leaves error handling to Glide, which can still show an error drawable.
        return false
    }
}
