/*
 * Implements IImageService on Glide, turning each call into a Glide request bound to the caller's
 * activity when one can be found. Most public overloads fill in defaults and forward to a few full
 * methods: load for URLs and for drawable IDs, loadWebp, download, downloadBitmap,
 * universalLoadUrl, universalDownload, universalPreload and preload. Each full method returns null
 * when the host activity is finishing or destroyed, rewrites the source through
 * OssImageCompressureUtil with imageLevel, then builds RequestOptions and either shows the result
 * in an ImageView or preloads it. Preload targets share one bounded, synchronized queue so
 * cancelAllPreload can clear them.
 */
package image.glide

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation as h_2
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import com.fenlatra.util.executor.AdInfoMapper
import com.yy.bimodule.resourceselector.resource.service.IImageService
import com.yy.bimodule.resourceselector.resource.service.ImageResource
import com.yy.bimodule.resourceselector.resource.service.OssImageCompressureUtil
import com.yy.bimodule.resourceselector.resource.service.drawable.CrossFadeDrawable

import display.DisplayUtil

import java.lang.ref.WeakReference
import java.util.LinkedList

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

import util.ActivityUtil
import util.ContextUtil

/**
 * CheckResult is suppressed because RequestOptions and RequestBuilder calls are made for their
 * effect on the same object, and their return values are dropped throughout, as in
 * requestOptions.placeholder(...).
 */
@SuppressLint("CheckResult")
@ServiceRegister(serviceInterface = IImageService::class)
class GlideImageService : IImageService, AxisLifecycle {

    /**
     * This AxisLifecycle hook does nothing, and neither does unInit; the only state the service
     * keeps is preloadQueue.
     */
    override fun init() {
    }

    /** 预下载列表 */
    private val preloadQueue = LinkedList<WeakReference<Target<Drawable>>>()

    override fun unInit() {
    }

    private fun logDebug(log: String) {
        KLog.d("ImageService-Glide", log)
    }


    /**
     * Hands back Glide.with(context) wrapped in GlideManagerHolder, so which lifecycle the
     * requests follow is whatever Glide chooses for that context.
     */
    override fun with(context: Context): GlideManagerHolder {
        val glideRequestManager=GlideManagerHolder(Glide.with(context))
        return glideRequestManager
    }

    override fun cancelAllPreload(context: Context) {
        // Holding the queue's lock for the whole walk stops universalPreload and preload from
        // appending or evicting entries mid-iteration. Every entry is removed. An entry whose weak
        // reference has already been collected is dropped without a clear call.
        synchronized(preloadQueue) {
            // An empty queue returns before Glide.with(context) is ever called.
            if (preloadQueue.isEmpty()) {
                return
            }
            KLog.i("ImageService-Glide", "cancelAllPreload")
            val manager = Glide.with(context)
            val each = preloadQueue.iterator()
            while (each.hasNext()) {
                val ref = each.next()
                if (ref.get() != null) {
                    ref.get()?.let { manager.clear(it) }
                }
                each.remove()
            }
        }
    }

    override fun load(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes placeholderRes: Int,
        animate: Boolean,
        centerCrop: Boolean,
        dataOnlyCache: Boolean,
        transformation: h_2?,
        format: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        overrideOriginal: Boolean,
        fallbackPlaceholder: Boolean,
        imageLevel: Int
    ): Target<Drawable>? {
        // With no context on the view, this returns null before any Glide work, and no placeholder
        // is set.
        if (imageView.context == null) {
            KLog.e("ImageService-Glide", "ImageView context is null, rawResource=$url")
            return null
        }
        /// 判断Activity状态
        val activity = ContextUtil.getActivity(imageView.context)
        // A live activity is required only when one is found. A null from ContextUtil.getActivity
        // is just logged, and the load still goes ahead, bound to the view's own context below.
        if (activity != null) {
            if (!ActivityUtil.isAlive(activity)) {
                KLog.e("ImageService-Glide", "ImageView context is activity, isFinishing or isDestroyed, rawResource=$url")
                return null
            }
        } else {
            KLog.e("ImageService-Glide", "ImageView context is activity, null, rawResource=$url")
        }

        // The raw URL and imageLevel go to OssImageCompressureUtil.compressUrl, and the string it
        // returns is the model Glide actually loads.
        val originTemp = OssImageCompressureUtil.compressUrl(url, imageLevel)
        // TextUtils.isEmpty is true for both null and zero-length results. Either way, the
        // placeholder is set straight on the view without Glide when there is one, and the method
        // returns null.
        if (TextUtils.isEmpty(originTemp)) {
            if (placeholderRes != 0) {
                imageView.setImageResource(placeholderRes)
            } else {
                KLog.e("ImageService-Glide", "load processedUrl isEmpty")
            }
            return null
        }

        // Binding to the activity lets Glide pause and clear the request with that activity's
        // lifecycle. Without one, the view's context decides the binding.
        val requestManager = if (activity != null) Glide.with(activity) else Glide.with(imageView.context)
        val requestOptions = RequestOptions()
        // Throughout this class, a placeholderRes of 0 means no placeholder.
        if (placeholderRes != 0) requestOptions.placeholder(placeholderRes)
        if (!animate) requestOptions.dontAnimate()
        if (centerCrop) requestOptions.centerCrop()
        // With dataOnlyCache, only the disk strategy changes. Otherwise skipMemoryCache(true) is also set and
        // strategy ALL is used.
        if (dataOnlyCache) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        } else {
            requestOptions.skipMemoryCache(true)
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
        }

        // For bitmaps, a transformation set here replaces the centre crop chosen above, so passing
        // both centerCrop and a transformation leaves only the transformation.
        if (transformation != null) requestOptions.transform(transformation)
        /// 设置返回的图片格式
        if (format != null) requestOptions.format(format)

        // Int.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the image is decoded at its source
        // dimensions instead of the view's size.
        if (overrideOriginal) {
            /// 不限制大小
            requestOptions.override(Int.MIN_VALUE, Int.MIN_VALUE)
        }
        val requestBuilder = requestManager.asDrawable().apply(requestOptions).load(originTemp)
        // listener() drops any listener set earlier on the builder. It must therefore come first,
        // with the fallback appended after it by addListener; swapping the two calls would discard
        // the fallback.
        if (listener != null) requestBuilder.listener(listener)
        // PlaceholderFallbackListener only changes anything when placeholderRes is non-zero.
        if (fallbackPlaceholder) requestBuilder.addListener(PlaceholderFallbackListener(placeholderRes))
        // into(imageView) replaces any request already running on this view. It returns the view's
        // Target, which callers can later pass to Glide's clear.
        return requestBuilder.into(imageView)
    }

    override fun loadUrl(url: String?, imageView: ImageView, placeholderRes: Int): Target<Drawable>? {
        return load(
            imageView.context,
            url,
            imageView,
            0,
            false,
            false,
            true,
            null,
            DecodeFormat.PREFER_RGB_565,
            null,
            false,
            true,
            placeholderRes
        )
    }

    /**
     * Defaults shared by this family of loadUrl overloads: animations off,
     * DecodeFormat.PREFER_RGB_565, data-only disk cache with the memory cache left on, no
     * transformation, no caller listener, and the fallback cross-fade listener on.
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, imageLevel: Int): Target<Drawable>? {
        return load(
            imageView.context,
            url,
            imageView,
            placeholderRes,
            false,
            false,
            true,
            null,
            DecodeFormat.PREFER_RGB_565,
            null,
            false,
            true,
            imageLevel
        )
    }

    /**
     * overrideOriginal true makes load decode at source size through override(Int.MIN_VALUE,
     * Int.MIN_VALUE) instead of fitting the view.
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, imageLevel: Int, overrideOriginal: Boolean): Target<Drawable>? {
        return load(
            imageView.context,
            url,
            imageView,
            placeholderRes,
            false,
            false,
            true,
            null,
            DecodeFormat.PREFER_RGB_565,
            null,
            overrideOriginal,
            true,
            imageLevel
        )
    }

    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, centerCrop: Boolean, imageLevel: Int): Target<Drawable>? {
        return load(
            imageView.context,
            url,
            imageView,
            placeholderRes,
            false,
            false,
            true,
            null,
            DecodeFormat.PREFER_RGB_565,
            null,
            false,
            centerCrop,
            imageLevel
        )
    }

    /**
     * In this overload, centerCrop and dataOnlyCache reach load's matching parameters. A false
     * dataOnlyCache therefore sends the request through load's branch that skips the memory cache.
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, centerCrop: Boolean, dataOnlyCache: Boolean, imageLevel: Int): Target<Drawable>? {
        return load(
            imageView.context,
            url,
            imageView,
            placeholderRes,
            false,
            centerCrop,
            dataOnlyCache,
            null,
            DecodeFormat.PREFER_RGB_565,
            null,
            false,
            true,
            imageLevel
        )
    }

    /**
     * Same as the previous overload plus a caller listener, which load installs before the
     * fallback listener.
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, centerCrop: Boolean, dataOnlyCache: Boolean, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return load(
            imageView.context,
            url,
            imageView,
            placeholderRes,
            false,
            centerCrop,
            dataOnlyCache,
            null,
            DecodeFormat.PREFER_RGB_565,
            listener,
            false,
            true,
            imageLevel
        )
    }

    /**
     * Same as the earlier centerCrop and dataOnlyCache overload, but with a transformation instead
     * of a listener. If centerCrop is also true, load lets the transformation win.
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, centerCrop: Boolean, dataOnlyCache: Boolean, transformation: h_2?, imageLevel: Int): Target<Drawable>? {
        return load(
            imageView.context,
            url,
            imageView,
            placeholderRes,
            false,
            centerCrop,
            dataOnlyCache,
            transformation,
            DecodeFormat.PREFER_RGB_565,
            null,
            false,
            true,
            imageLevel
        )
    }

    /**
     * Follows the URL load step for step, with three differences: the model is a drawable resource
     * ID that is not passed through OssImageCompressureUtil, the empty case is an ID of 0, and the
     * fallback listener is RetryPlaceholderListener.
     */
    override fun load(
        context: Context,
        @DrawableRes imageRes: Int,
        imageView: ImageView,
        @DrawableRes placeholderRes: Int,
        animate: Boolean,
        centerCrop: Boolean,
        dataOnlyCache: Boolean,
        transformation: h_2?,
        format: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        overrideOriginal: Boolean,
        fallbackPlaceholder: Boolean,
        imageLevel: Int
    ): Target<Drawable>? {
        if (imageView.context == null) {
            KLog.e("ImageService-Glide", "ImageView context is null, rawResource=$imageRes")
            return null
        }
        /// 判断Activity状态
        val activity = ContextUtil.getActivity(imageView.context)
        if (activity != null) {
            if (!ActivityUtil.isAlive(activity)) {
                KLog.e("ImageService-Glide", "ImageView context is activity, isFinishing or isDestroyed, rawResource=$imageRes")
                return null
            }
        } else {
            KLog.e("ImageService-Glide", "ImageView context is activity, null, rawResource=$imageRes")
        }

        val originTemp = imageRes
        // An ID of 0 stands for no image. The placeholder is set directly if there is one, and
        // null is returned without starting Glide.
        if (imageRes == 0) {
            if (placeholderRes != 0) {
                imageView.setImageResource(placeholderRes)
            } else {
                KLog.e("ImageService-Glide", "load imageRes == 0")
            }
            return null
        }

        val requestManager = if (activity != null) Glide.with(activity) else Glide.with(imageView.context)
        val requestOptions = RequestOptions()
        if (placeholderRes != 0) requestOptions.placeholder(placeholderRes)
        if (!animate) requestOptions.dontAnimate()
        if (centerCrop) requestOptions.centerCrop()
        if (dataOnlyCache) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        } else {
            requestOptions.skipMemoryCache(true)
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
        }

        if (transformation != null) requestOptions.transform(transformation)
        /// 设置返回的图片格式
        if (format != null) requestOptions.format(format)

        if (overrideOriginal) {
            /// 不限制大小
            requestOptions.override(Int.MIN_VALUE, Int.MIN_VALUE)
        }
        // load(Int) has Glide resolve the ID as a resource of the request's context.
        val requestBuilder = requestManager.asDrawable().apply(requestOptions).load(originTemp)
        if (listener != null) requestBuilder.listener(listener)
        // The caller's listener, if any, was installed with listener() just above, so this one
        // runs after it.
        if (fallbackPlaceholder) requestBuilder.addListener(RetryPlaceholderListener(placeholderRes))
        return requestBuilder.into(imageView)
    }

    /**
     * Same defaults as the first loadUrl overloads, with the caller's listener added.
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return load(
            imageView.context,
            url,
            imageView,
            placeholderRes,
            false,
            false,
            true,
            null,
            DecodeFormat.PREFER_RGB_565,
            listener,
            false,
            true,
            imageLevel
        )
    }

    override fun loadWebp(url: String?, imageView: ImageView, placeholderRes: Int): Target<Drawable>? {
        return loadWebp(imageView.context, url, imageView, placeholderRes)
    }

    override fun loadWebp(url: String?, imageView: ImageView, placeholderRes: Int, imageLevel: Int): Target<Drawable>? {
        return loadWebp(imageView.context, url, imageView, placeholderRes, imageLevel)
    }

    override fun loadWebp(context: Context, url: String?, imageView: ImageView, placeholderRes: Int): Target<Drawable>? {
        return loadWebp(context, url, imageView, 0, null, DecodeFormat.PREFER_RGB_565, null, false, true, placeholderRes)
    }

    /**
     * Fills in RGB_565 decoding, no transformation, no source-size override, and the fallback
     * listener on.
     */
    override fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, imageLevel: Int): Target<Drawable>? {
        return loadWebp(context, url, imageView, placeholderRes, null, DecodeFormat.PREFER_RGB_565, null, false, true, imageLevel)
    }

    /**
     * Same as the previous overload plus a caller listener.
     */
    override fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return loadWebp(context, url, imageView, placeholderRes, null, DecodeFormat.PREFER_RGB_565, listener, false, true, imageLevel)
    }

    /**
     * Lets the caller choose the decode format; a null format leaves Glide's default in place.
     */
    override fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, format: DecodeFormat?, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return loadWebp(context, url, imageView, placeholderRes, null, format, listener, false, true, imageLevel)
    }

    override fun loadWebp(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes placeholderRes: Int,
        transformation: h_2?,
        format: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        overrideOriginal: Boolean,
        fallbackPlaceholder: Boolean,
        imageLevel: Int
    ): Target<Drawable>? {
        // Runs the same null-context, activity and URL-rewrite checks as load before building its
        // options.
        if (imageView.context == null) {
            KLog.e("ImageService-Glide", "ImageView context is null, rawResource=$url")
            return null
        }
        /// 判断Activity状态
        val activity = ContextUtil.getActivity(imageView.context)
        if (activity != null) {
            if (!ActivityUtil.isAlive(activity)) {
                KLog.e("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$url")
                return null
            }
        } else {
            KLog.e("ImageService-Glide", "ImageView context is activity, null, rawResource=$url")
        }

        val originTemp: String? = OssImageCompressureUtil.compressUrl(url, imageLevel)
        if (TextUtils.isEmpty(originTemp)) {
            if (placeholderRes != 0) {
                imageView.setImageResource(placeholderRes)
            } else {
                KLog.e("ImageService-Glide", "loadWebp processedUrl isEmpty")
            }
            return null
        }
        val requestManager = if (activity != null) Glide.with(activity) else Glide.with(imageView.context)
        val requestOptions = RequestOptions()
        // WebP loads always use DiskCacheStrategy.DATA and never call dontAnimate() or centerCrop(), so animation and
        // crop are left at their defaults.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        // A zero placeholderRes sets no placeholder, and in that case the fallback listener does
        // nothing either.
        if (placeholderRes != 0) requestOptions.placeholder(placeholderRes)
        if (transformation != null) requestOptions.transform(transformation)
        if (format != null) requestOptions.format(format)

        // When false, Glide sizes the decode to the view.
        if (overrideOriginal) requestOptions.override(Int.MIN_VALUE, Int.MIN_VALUE)

        val requestBuilder = requestManager.asDrawable().apply(requestOptions).load(originTemp)
        if (listener != null) requestBuilder.listener(listener!!)
        // FallbackDrawableListener skips WebpDrawable results, so animated WebP is displayed by
        // the target as usual, and only static images get the cross-fade.
        if (fallbackPlaceholder) requestBuilder.addListener(FallbackDrawableListener(placeholderRes))
        return requestBuilder.into(imageView)
    }

    override fun loadGif(url: String?, imageView: ImageView, placeholderRes: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, 0, true, false, true, null, null, null, false, true, placeholderRes)
    }

    /**
     * GIF loads pass animate true so dontAnimate(), which would stop a GIF from playing, is not
     * applied. They pass a null format so Glide picks the decode format, and they keep
     * dataOnlyCache true.
     */
    override fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, imageLevel: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, true, false, true, null, null, null, false, true, imageLevel)
    }

    override fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, true, false, true, null, null, listener, false, true, imageLevel)
    }

    /**
     * The resource-ID variant goes through load(Int), so the ID reaches Glide unchanged, whatever
     * imageLevel is.
     */
    override fun loadGif(@DrawableRes imageRes: Int, imageView: ImageView, @DrawableRes placeholderRes: Int, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return load(imageView.context, imageRes, imageView, placeholderRes, true, false, true, null, null, listener, false, true, imageLevel)
    }

    /**
     * Passing dataOnlyCache false sends the GIF through load's branch that uses
     * skipMemoryCache(true) with DiskCacheStrategy.ALL.
     */
    override fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, dataOnlyCache: Boolean, imageLevel: Int): Target<Drawable>? {
        return load(
            imageView.context,
            url,
            imageView,
            placeholderRes,
            true,
            false,
            dataOnlyCache,
            null,
            null,
            null,
            false,
            true,
            imageLevel
        )
    }

    override fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, dataOnlyCache: Boolean, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return load(
            imageView.context,
            url,
            imageView,
            placeholderRes,
            true,
            false,
            dataOnlyCache,
            null,
            null,
            listener,
            false,
            true,
            imageLevel
        )
    }

    /**
     * A width and height of -1 fail the width > 0 && height > 0 test, so no override() is set and
     * preload() decodes at original size.
     */
    override fun download(context: Context, url: String, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return download(context, url, -1, -1, false, false, false, false, null, DecodeFormat.PREFER_RGB_565, listener, imageLevel)
    }

    /**
     * Bitmap twin of the call above, with the same -1 sizes and defaults.
     */
    override fun downloadBitmap(context: Context, url: String, listener: RequestListener<Bitmap>?, imageLevel: Int): Target<Bitmap>? {
        return downloadBitmap(context, url, -1, -1, false, false, false, false, null, DecodeFormat.PREFER_RGB_565, listener, imageLevel)
    }

    /**
     * Giving a size also turns on centre crop. For example, 200 by 100 yields override(200, 100)
     * followed by centerCrop().
     */
    override fun download(context: Context, url: String, width: Int, height: Int, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return download(context, url, width, height, false, true, false, false, null, DecodeFormat.PREFER_RGB_565, listener, imageLevel)
    }

    /**
     * Bitmap twin of the sized download, so centre crop is on here as well.
     */
    override fun downloadBitmap(context: Context, url: String, width: Int, height: Int, listener: RequestListener<Bitmap>?, imageLevel: Int): Target<Bitmap>? {
        return downloadBitmap(context, url, width, height, false, true, false, false, null, DecodeFormat.PREFER_RGB_565, listener, imageLevel)
    }

    override fun download(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        animate: Boolean,
        centerCrop: Boolean,
        highQuality: Boolean,
        dataOnlyCache: Boolean,
        transformation: h_2?,
        format: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        imageLevel: Int
    ): Target<Drawable>? {
        // There is no ImageView here, so the activity is looked up from the given context. An
        // unknown activity is only logged, and the download goes ahead.
        val activity = ContextUtil.getActivity(context)
        if (activity != null) {
            if (!ActivityUtil.isAlive(activity)) {
                KLog.e("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$url")
                return null
            }
        } else {
            KLog.e("ImageService-Glide", "ImageView context is activity, null, rawResource=$url")
        }
        val originTempFinal = OssImageCompressureUtil.compressUrl(url, imageLevel)
        // An empty rewritten URL returns null with nothing shown, since there is no view to show a
        // placeholder in.
        if (TextUtils.isEmpty(originTempFinal)) {
            return null
        }
        val requestManager = if (activity != null) Glide.with(activity) else Glide.with(context)

        val requestOptions = RequestOptions()
        if (width > 0 && height > 0) requestOptions.override(width, height)
        if (!animate) requestOptions.dontAnimate()
        if (centerCrop) requestOptions.centerCrop()
        // highQuality only skips the memory cache; the disk strategy is chosen separately on the
        // next line.
        if (highQuality) requestOptions.skipMemoryCache(true)
        // The cache mapping is reversed from load(): here dataOnlyCache selects strategy ALL and the
        // default is b.
        if (dataOnlyCache) requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL) else requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        if (transformation != null) requestOptions.transform(transformation)
        if (format != null) requestOptions.format(format)
        val requestBuilder = requestManager.asDrawable().apply(requestOptions).load(originTempFinal)
        if (listener != null) requestBuilder.listener(listener)
        // preload() fetches and decodes into Glide's caches without a view, using the override()
        // size when one was set. The returned Target can be passed to Glide's clear.
        return requestBuilder.preload()
    }

    override fun downloadBitmap(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        animate: Boolean,
        centerCrop: Boolean,
        highQuality: Boolean,
        dataOnlyCache: Boolean,
        transformation: h_2?,
        format: DecodeFormat?,
        listener: RequestListener<Bitmap>?,
        imageLevel: Int
    ): Target<Bitmap>? {
        // Same checks and options as download. The request is built with asBitmap(), so an
        // animated source yields a single frame as a Bitmap.
        val activity = ContextUtil.getActivity(context)
        if (activity != null) {
            if (!ActivityUtil.isAlive(activity)) {
                KLog.e("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$url")
                return null
            }
        } else {
            KLog.e("ImageService-Glide", "ImageView context is activity, null, rawResource=$url")
        }
        val originTempFinal = OssImageCompressureUtil.compressUrl(url, imageLevel)
        if (TextUtils.isEmpty(originTempFinal)) {
            return null
        }
        val requestManager = if (activity != null) Glide.with(activity) else Glide.with(context)

        val requestOptions = RequestOptions()
        if (width > 0 && height > 0) requestOptions.override(width, height)
        if (!animate) requestOptions.dontAnimate()
        if (centerCrop) requestOptions.centerCrop()
        if (highQuality) requestOptions.skipMemoryCache(true)
        if (dataOnlyCache) requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL) else requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        if (transformation != null) requestOptions.transform(transformation)
        if (format != null) requestOptions.format(format)

        // Options are applied before load(), matching the drawable path.
        val requestBuilder = requestManager.asBitmap().apply(requestOptions).load(originTempFinal)
        if (listener != null) requestBuilder.listener(listener)
        return requestBuilder.preload()
    }

    /**
     * Accepts any Glide model. A String is rewritten by compressUrl, an ImageResource by
     * buildResourceUrl, and anything else is passed to Glide unchanged.
     */
    override fun universalDownload(context: Context, resource: Any, listener: RequestListener<Drawable>?, priority: Priority?, imageLevel: Int): Target<Drawable>? {
        val activity = ContextUtil.getActivity(context)
        if (activity != null) {
            if (!ActivityUtil.isAlive(activity)) {
                KLog.e("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                return null
            }
        } else {
            KLog.e("ImageService-Glide", "ImageView context is activity, null, rawResource=$resource")
        }
        var originTempFinal: Any? = resource
        if (originTempFinal is String) {
            originTempFinal = OssImageCompressureUtil.compressUrl(originTempFinal, imageLevel)
        } else if (originTempFinal is ImageResource) {
            originTempFinal = OssImageCompressureUtil.buildResourceUrl(imageLevel, originTempFinal)
        }
        // Only an empty String stops the request here. A null from either rewrite is not a String,
        // so it gets past this check and reaches load() as a null model.
        if (originTempFinal is String && TextUtils.isEmpty(originTempFinal)) {
            return null
        }
        val requestManager = if (activity != null) Glide.with(activity) else Glide.with(context)
        val requestOptions = RequestOptions()
        // A null priority leaves Glide's default; the short overload passes Priority.NORMAL.
        if (priority != null) requestOptions.priority(priority)
        // Data-only disk caching and RGB_565 are fixed for this path, and the caller cannot change
        // them.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        requestOptions.format(DecodeFormat.PREFER_RGB_565)

        val requestBuilder = requestManager.asDrawable().apply(requestOptions).load(originTempFinal)
        if (listener != null) requestBuilder.listener(listener)
        return requestBuilder.preload()
    }

    /**
     * Defaults: no listener, animate false, centerCrop true (which in the full method selects the
     * cross-fade listener), no cache options, and reverse false.
     */
    override fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderRes: Int, imageLevel: Int): Target<Drawable>? {
        return universalLoadUrl(resource, imageView, placeholderRes, null, false, true, null, false, imageLevel)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderRes: Int, imageCacheStrategy: ImageLoadOptions,
                                  imageLevel: Int): Target<Drawable>? {
        // Same defaults, but the caller's ImageLoadOptions decide the disk strategy and
        // memory-cache skipping.
        return universalLoadUrl(resource, imageView, placeholderRes, null, false, true, imageCacheStrategy, false, imageLevel)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderRes: Int, listener: RequestListener<Drawable>?,
                                  imageLevel: Int): Target<Drawable>? {
        // Same defaults with the caller's listener, which the full method installs before its own
        // logging listener.
        return universalLoadUrl(resource, imageView, placeholderRes, listener, false, true, null, false, imageLevel)
    }

    override fun universalLoadUrl(
        resource: Any,
        imageView: ImageView,
        placeholderRes: Int,
        animate: Boolean,
        centerCrop: Boolean,
        imageLevel: Int
    ): Target<Drawable>? {
        // The caller chooses animate, which removes the size limit, and centerCrop, which picks
        // the listener; everything else keeps the defaults.
        return universalLoadUrl(resource, imageView, placeholderRes, null, animate, centerCrop, null, false, imageLevel)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, placeholderRes: Int,
                                  animate: Boolean, centerCrop: Boolean, reverse: Boolean, imageLevel: Int): Target<Drawable>? {
        // Adds reverse, which only matters when centerCrop is true and the cross-fade actually
        // runs.
        return universalLoadUrl(resource, imageView, placeholderRes, null, animate, centerCrop, null, reverse, imageLevel)
    }


    override fun universalLoadUrl(
        resource: Any, imageView: ImageView, placeholderRes: Int, animate: Boolean, centerCrop: Boolean,
        imageCacheStrategy: ImageLoadOptions, reverse: Boolean, imageLevel: Int
    ): Target<Drawable>? {
        return universalLoadUrl(resource, imageView, placeholderRes, null, animate, centerCrop, imageCacheStrategy, reverse, imageLevel)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int, listener: RequestListener<Drawable>?,
                                  animate: Boolean, centerCrop: Boolean, cacheStrategy: ImageLoadOptions?, reverse: Boolean, imageLevel: Int): Target<Drawable>? {
        // Forwards with overrideOriginal false, so dontTransform() is not called.
        return universalLoadUrl(resource, imageView, placeholderRes, listener, animate, centerCrop, cacheStrategy, reverse, imageLevel, false)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int, listener: RequestListener<Drawable>?, animate: Boolean, centerCrop: Boolean, cacheStrategy: ImageLoadOptions?, reverse: Boolean, imageLevel: Int, overrideOriginal: Boolean): Target<Drawable>? {
        // Same null-context and activity checks as load; the model is rewritten the same way
        // universalDownload does it.
        if (imageView.context == null) {
            KLog.e("ImageService-Glide", "ImageView context is null, rawResource=$resource")
            return null
        }
        /// 判断Activity状态
        val activity = ContextUtil.getActivity(imageView.context)
        if (activity != null) {
            if (!ActivityUtil.isAlive(activity)) {
                KLog.e("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                return null
            }
        } else {
            KLog.e("ImageService-Glide", "ImageView context is activity, null, rawResource=$resource")
        }
        var originTempFinal: Any? = resource
        if (originTempFinal is String) {
            originTempFinal = OssImageCompressureUtil.compressUrl(originTempFinal, imageLevel)
        } else if (originTempFinal is ImageResource) {
            originTempFinal = OssImageCompressureUtil.buildResourceUrl(imageLevel, originTempFinal)
        }

        // Unlike universalDownload, an empty rewritten String also shows the placeholder directly
        // when there is one.
        if (originTempFinal is String && TextUtils.isEmpty(originTempFinal)) {
            if (placeholderRes != 0) {
                imageView.setImageResource(placeholderRes)
            }
            return null
        }

        val requestManager = if (activity != null) Glide.with(activity) else Glide.with(imageView.context)
        val requestOptions = RequestOptions()
        if (placeholderRes != 0) requestOptions.placeholder(placeholderRes)
        // A supplied ImageLoadOptions sets both the disk strategy and memory-cache skipping.
        // Without it, only strategy DATA is set and the memory-cache default is kept.
        if (cacheStrategy != null) {
            requestOptions.diskCacheStrategy(cacheStrategy.diskCacheStrategy)
            // skipMemoryCache takes the options' enabled flag as it is, so enabled true means the
            // memory cache is bypassed.
            requestOptions.skipMemoryCache(cacheStrategy.enabled)
        } else {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        }
        // This path always decodes RGB_565, whatever the caller passes.
        requestOptions.format(DecodeFormat.PREFER_RGB_565)

        // Here animate, not overrideOriginal, removes the size limit. overrideOriginal instead
        // calls dontTransform().
        if (animate) {
            /// 不限制大小
            requestOptions.override(Int.MIN_VALUE, Int.MIN_VALUE)
        }
        if (overrideOriginal) {
            requestOptions.dontTransform()
        }
        // The corner radius is 4 dp, converted to pixels by DisplayUtil.dip2px using the activity.
        val roundedOptions = requestOptions.transform(RoundedCorners(DisplayUtil.dip2px(activity, 4f)))
        // Adds a centre crop ahead of the 4dp corners.
        roundedOptions.transform(CenterCrop(), RoundedCorners(DisplayUtil.dip2px(activity, 4f)))
        val requestBuilder = requestManager.asDrawable().apply(roundedOptions).load(originTempFinal)

        // listener() is called before the addListener below so that both the caller's listener and
        // the internal one stay attached.
        if (listener != null) requestBuilder.listener(listener)
        if (centerCrop) {
            // The centerCrop flag picks the listener here and does not call centerCrop(). When it is true,
            // a static image fetched from outside memory cache cross-fades from the placeholder
            // over 200 ms. reverse runs the fade backwards.
            requestBuilder.addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(drawable: Drawable?, model: Any?, target: Target<Drawable>?, dataResource: DataSource?, isFirstResource: Boolean): Boolean {
                    logDebug("onResourceReady->model=$model, dataResource=${dataResource?.name} $imageView")
                    if (target is ViewTarget<*, *>) {
                        // Same test as PlaceholderFallbackListener. Here imageView is captured
                        // only for the debug log line.
                        if (placeholderRes != 0 && dataResource != DataSource.MEMORY_CACHE && drawable !is WebpDrawable && drawable !is GifDrawable) {
                            val td = CrossFadeDrawable(arrayOf(ContextCompat.getDrawable(RuntimeInfo.getSAppContext(), placeholderRes), drawable), false)
                            td.setDuration(200)
                            (target.view as ImageView?)?.setImageDrawable(td)
                            if (!reverse) {
                                td.startTransition(1)
                            } else {
                                // reverse uses reverseTransition(1) instead of startTransition(1)
                                // on the same two-layer drawable.
                                td.reverseTransition(1)
                            }
                            // Returning true keeps Glide from replacing the CrossFadeDrawable with
                            // the plain resource.
                            return true
                        }
                    }
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    KLog.e("ImageService-Glide", "onLoadFailed->model=$model, cause=${e?.rootCauses}, message=${e?.message}")
                    return false
                }
            })
        } else {
            roundedOptions.dontAnimate()
            requestBuilder.addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(drawable: Drawable?, model: Any?, target: Target<Drawable>?, dataResource: DataSource?, isFirstResource: Boolean): Boolean {
                    // This listener only logs; returning false lets the target display the image
                    // normally.
                    logDebug("onResourceReady->model=$model, dataResource=${dataResource?.name} $imageView ")
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    KLog.e("ImageService-Glide", "onLoadFailed->model=$model, cause=${e?.rootCauses}, message=${e?.message}")
                    return false
                }
            })
        }
        logDebug("Load Image $originTempFinal -> $imageView  PreRequest: ${imageView.tag}")
        // The returned target belongs to this view, and a later load into the same view replaces
        // this request.
        return requestBuilder.into(imageView)
    }


    override fun universalDownload(context: Context, resource: Any, imageLevel: Int): Target<Drawable>? {
        // Download at Priority.NORMAL with no listener.
        return universalDownload(context, resource, null, Priority.NORMAL, imageLevel)
    }

    override fun universalPreload(context: Context, resource: Any, imageLevel: Int): Target<Drawable>? {
        // Preload at Priority.LOW with no listener; the full method also queues the target.
        return universalPreload(context, resource, null, Priority.LOW, imageLevel)
    }

    override fun universalPreload(context: Context, resource: Any, listener: RequestListener<Drawable>?, priority: Priority?, imageLevel: Int): Target<Drawable>? {
        val activity = ContextUtil.getActivity(context)
        if (activity != null) {
            if (!ActivityUtil.isAlive(activity)) {
                KLog.e("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                return null
            }
        } else {
            KLog.e("ImageService-Glide", "ImageView context is activity, null, rawResource=$resource")
        }
        // Calls from other threads are not refused. The RuntimeException is created only to
        // capture the caller's stack trace for the warning log, and loading continues.
        if (!AdInfoMapper.isMainThread()) {
            val e = RuntimeException()
            KLog.w("ImageService-Glide", "Something wrong in Asynchronous thread %s", Log.getStackTraceString(e))
        }

        var originTempFinal: Any? = resource
        if (originTempFinal is String) {
            originTempFinal = OssImageCompressureUtil.compressUrl(originTempFinal, imageLevel)
        } else if (originTempFinal is ImageResource) {
            originTempFinal = OssImageCompressureUtil.buildResourceUrl(imageLevel, originTempFinal)
        }

        // As in universalDownload, only an empty String stops the request; a null model still goes
        // on to Glide.
        if (originTempFinal is String && TextUtils.isEmpty(originTempFinal)) {
            return null
        }

        val requestManager = if (activity != null) Glide.with(activity) else Glide.with(context)
        val requestOptions = RequestOptions()
        // A null priority falls back to LOW here, whereas universalDownload leaves Glide's
        // default.
        if (priority != null) requestOptions.priority(priority)
        else requestOptions.priority(Priority.LOW)
        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        requestOptions.format(DecodeFormat.PREFER_RGB_565)

        val requestBuilder = requestManager.asDrawable().apply(requestOptions).load(originTempFinal)
        if (listener != null) requestBuilder.listener(listener)
        // Preloads go into a PreloadTarget rather than a view, sized Int.MIN_VALUE by
        // Int.MIN_VALUE, the same value the other paths pass to override() for an unrestricted
        // size. The returned target is also what the queue stores, so cancelAllPreload can clear
        // it later.
        var target = requestBuilder.into(PreloadTarget.create(requestManager, Int.MIN_VALUE, Int.MIN_VALUE))
        // The queue is capped at 30. Once it holds 30 entries, the oldest is removed and its
        // request cleared before the new target is appended, so the size stays at 30; the 31st
        // preload, for example, clears the 1st. If an evicted entry's target has already been
        // collected, it is dropped without a clear.
        synchronized(preloadQueue) {
            if (preloadQueue.size >= 30) {
                val ref = preloadQueue.removeAt(0)
                val obj: Target<Drawable>? = ref.get()
                if (obj != null) requestManager.clear(obj)
            }
            // Only a weak reference is stored, so the queue by itself does not keep a finished
            // target alive.
            preloadQueue.addLast(WeakReference(target))
        }
        return target
    }

    override fun preload(context: Context, url: String, animate: Boolean, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        // Unsized preload with no centre crop and no highQuality, so the disk strategy resolves to
        // DATA.
        return preload(context, url, -1, -1, false, false, false, animate, null, DecodeFormat.PREFER_RGB_565, listener, imageLevel)
    }

    override fun preload(context: Context, url: String, width: Int, height: Int, animate: Boolean, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        // A size turns on centre crop; the override applies only when both dimensions are
        // positive.
        return preload(context, url, width, height, false, true, false, animate, null, DecodeFormat.PREFER_RGB_565, listener, imageLevel)
    }

    override fun preload(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        animate: Boolean,
        centerCrop: Boolean,
        highQuality: Boolean,
        preloadOriginal: Boolean,
        transformation: h_2?,
        format: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        imageLevel: Int
    ): Target<Drawable>? {
        // Same activity check as download: an unknown activity is only logged, while a dead one
        // returns null.
        val activity = ContextUtil.getActivity(context)
        if (activity != null) {
            if (!ActivityUtil.isAlive(activity)) {
                KLog.e("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$url")
                return null
            }
        } else {
            KLog.e("ImageService-Glide", "ImageView context is activity, null, rawResource=$url")
        }

        val originTempFinal = OssImageCompressureUtil.compressUrl(url, imageLevel)
        if (TextUtils.isEmpty(originTempFinal)) {
            return null
        }

        val requestManager = if (activity != null) Glide.with(activity) else Glide.with(context)

        val requestOptions = RequestOptions()
        // Preloads always run at LOW priority.
        requestOptions.priority(Priority.LOW)
        if (width > 0 && height > 0) requestOptions.override(width, height)
        if (!animate) requestOptions.dontAnimate()
        if (centerCrop) requestOptions.centerCrop()
        // highQuality skips the memory cache and caches both source and decoded data with
        // DiskCacheStrategy.ALL. Otherwise only the source data is cached.
        if (highQuality) {
            requestOptions.skipMemoryCache(true)
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
        } else {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        }

        // preloadOriginal overrides the strategy chosen just above, even when highQuality selected
        // DiskCacheStrategy.ALL.
        if (preloadOriginal) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        }
        if (transformation != null) requestOptions.transform(transformation)
        if (format != null) requestOptions.format(format)
        val requestBuilder = requestManager.asDrawable().apply(requestOptions).load(originTempFinal)
        if (listener != null) requestBuilder.listener(listener)
        // Uses the same PreloadTarget sizing as universalPreload and is registered in the same
        // queue, so cancelAllPreload covers both kinds of preload.
        val target = requestBuilder.into(PreloadTarget.create(requestManager, Int.MIN_VALUE, Int.MIN_VALUE))
        synchronized(preloadQueue) {
            if (preloadQueue.size >= 30) {
                // Evicts the same oldest entry that removeAt(0) does in universalPreload, under
                // the same lock and the same limit of 30.
                val ref = preloadQueue.removeFirst()
                var obj: Target<Drawable>? = null
                if (ref != null) obj = ref.get()
                if (obj != null) requestManager.clear(obj)
            }
            preloadQueue.addLast(WeakReference(target))
        }
        return target
    }

    companion object
}
