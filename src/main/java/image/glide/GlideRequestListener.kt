/*
 * Logs failed and successful Glide loads under one tag.
 */
package image.glide

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import tv.athena.klog.api.KLog

private const val TAG = "ImageService-Glide"

class GlideRequestListener : RequestListener<Any> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Any>?,
        isFirstResource: Boolean
    ): Boolean {
        KLog.e(
            TAG, "onLoadFailed->model=" + model
                    + ", cause=" + e?.rootCauses + ", message=" + e?.message
        )
        // Returning false lets Glide go on with its usual failure handling for the target.
        return false
    }

    override fun onResourceReady(
        any: Any?,
        model: Any?,
        target: Target<Any>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        KLog.d(
            TAG, "onResourceReady->model=" + model
                    + ", dataResource=" + dataSource?.name
        )
        // Returning false lets Glide deliver the resource to the target as normal.
        return false
    }
}
