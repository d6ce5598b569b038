/*
 * Declares the image loading contract: overloads put a URL, a drawable resource id or a source of
 * any type into an ImageView, or fetch it without a view as a Drawable or Bitmap for download and
 * preload. Every call except with and cancelAllPreload returns a nullable q_2, which is Glide's
 * Target typed to the result. Many calls also take an optional f_2 listener, and error
 * placeholders are drawable resource ids. Calls that take an ImageView take a corner radius,
 * placed last in all but one of them, while the download, preload and universal preload/download
 * calls end with cacheFlags instead. with(context) returns the request manager, and
 * cancelAllPreload(context) is documented to cancel preloads in progress.
 */
package com.yy.bimodule.resourceselector.resource.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation as h_2
import com.bumptech.glide.request.RequestListener as f_2
import com.bumptech.glide.request.target.Target as q_2
import image.glide.ImageLoadOptions
import image.glide.ManagerHolder as ImageRequestManager
import kotlin.Suppress as l_2
import tv.athena.annotation.ProguardKeepClass

/**
 * Callers get the implementation through the axis binder, which builds a GlideImageService for
 * this interface's Class. Several overloads differ only in the order of Int and Boolean
 * parameters, such as loadUrl(url, iv, errorHolder, corner, crossFade) and loadUrl(url, iv,
 * errorHolder, crossFade, corner). Any new or reordered overload must keep every signature
 * distinct. Callers must pass arguments in the declared order, because swapping an Int and a
 * Boolean still compiles but selects a different overload.
 */
@ProguardKeepClass
interface IImageService {

    class IImageServiceMarker

    /**
     * 请求管理
     *
     * @param context
     * @return
     */
    fun with(context: Context): ImageRequestManager

    /**
     * 加载Url图片到ImageView
     *
     * @param url
     * @param iv
     * @param corner
     * @return
     */
    @l_2
    fun loadUrl(
        url: String?, iv: ImageView, @DrawableRes errorHolder: Int, corner: Int
    ): q_2<Drawable>?

    @l_2
    fun loadUrl(
        url: String?, iv: ImageView, corner: Int
    ): q_2<Drawable>?

    @l_2
    fun loadUrl(
        url: String?, iv: ImageView, @DrawableRes errorHolder: Int, corner: Int, crossFade: Boolean
    ): q_2<Drawable>?

    @l_2
    fun loadUrl(
        url: String?, iv: ImageView, @DrawableRes errorHolder: Int, listener: f_2<Drawable>?, corner: Int
    ): q_2<Drawable>?

    @l_2
    fun loadUrl(
        url: String?, iv: ImageView, @DrawableRes errorHolder: Int, crossFade: Boolean, corner: Int
    ): q_2<Drawable>?

    @l_2
    fun loadUrl(
        url: String?, iv: ImageView, @DrawableRes errorHolder: Int, crossFade: Boolean,
        skipMemoryCache: Boolean, corner: Int
    ): q_2<Drawable>?

    @l_2
    fun loadUrl(
        url: String?, iv: ImageView, @DrawableRes errorHolder: Int, crossFade: Boolean,
        skipMemoryCache: Boolean, strategy: h_2?, corner: Int
    ): q_2<Drawable>?

    @l_2
    fun loadUrl(
        url: String?, iv: ImageView, @DrawableRes errorHolder: Int, crossFade: Boolean,
        skipMemoryCache: Boolean, listener: f_2<Drawable>?, corner: Int
    ): q_2<Drawable>?

    /**
     * 加载 WebP 格式图片，可设置优化策略和格式
     *
     * @param url
     * @param imageView
     * @param error
     * @param strategy
     * @param format
     * @param listener
     * @param corner
     * @return
     */
    @l_2
    fun loadWebp(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes error: Int,
        strategy: h_2?,
        format: DecodeFormat?,
        listener: f_2<Drawable>?,
        crossFade: Boolean,
        centerCrop: Boolean,
        cornerRadius: Int
    ): q_2<Drawable>?

    @l_2
    fun loadWebp(
        context: Context,
        url: String?,
        imageView: ImageView,
        cornerRadius: Int
    ): q_2<Drawable>?

    @l_2
    fun loadWebp(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes error: Int,
        corner: Int
    ): q_2<Drawable>?
    /**
     * 加载Webp格式图片 ，可设置图片规格
     *
     * @param context
     * @param url
     * @param imageView
     * @param error
     * @param format
     * @param listener
     * @param corner
     * @return
     */
    @l_2
    fun loadWebp(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes error: Int,
        format: DecodeFormat?,
        listener: f_2<Drawable>?,
        cornerRadius: Int
    ): q_2<Drawable>?

    /**
     * 加载Webp格式图片
     *
     * @param context
     * @param url
     * @param imageView
     * @param error
     * @param listener
     * @param corner
     * @return
     */

    @l_2
    fun loadWebp(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes error: Int,
        listener: f_2<Drawable>?,
        cornerRadius: Int
    ): q_2<Drawable>?


    /**
     * 加载Webp格式图片
     *
     * @param url
     * @param iv
     * @param cornerRadius
     * @return
     */
    @l_2
    fun loadWebp(
        url: String?, iv: ImageView, cornerRadius: Int
    ): q_2<Drawable>?

    @l_2
    fun loadWebp(
        url: String?, iv: ImageView, @DrawableRes error: Int, cornerRadius: Int
    ): q_2<Drawable>?

    @l_2
    fun load(
        context: Context, url: String?, iv: ImageView, @DrawableRes error: Int, crossFade: Boolean,
        skipMemoryCache: Boolean, fitCenter: Boolean, strategy: h_2?, format: DecodeFormat?,
        listener: f_2<Drawable>?, isGif: Boolean, centerCrop: Boolean, cornerRadius: Int
    ): q_2<Drawable>?

    @l_2
    fun load(
        context: Context, @DrawableRes resId: Int, iv: ImageView, @DrawableRes error: Int,
        crossFade: Boolean, skipMemoryCache: Boolean, fitCenter: Boolean, strategy: h_2?, format: DecodeFormat?,
        listener: f_2<Drawable>?, isGif: Boolean, centerCrop: Boolean, cornerRadius: Int
    ): q_2<Drawable>?

    /**
     *  加载 Gif 图
     *
     * @param url
     * @param iv
     * @return
     */
    @l_2
    fun loadGif(url: String?, iv: ImageView, cornerRadius: Int): q_2<Drawable>?
    @l_2
    fun loadGif(
        url: String?, iv: ImageView, @DrawableRes error: Int, cornerRadius: Int
    ): q_2<Drawable>?

    @l_2
    fun loadGif(
        @DrawableRes resId: Int, iv: ImageView, @DrawableRes error: Int,
        listener: f_2<Drawable>?, cornerRadius: Int
    ): q_2<Drawable>?

    @l_2
    fun loadGif(
        url: String?, iv: ImageView, @DrawableRes error: Int, listener: f_2<Drawable>?,
        cornerRadius: Int
    ): q_2<Drawable>?

    /**
     * 加载 Gif 图
     *
     * @param url
     * @param iv
     * @param error
     * @param centerCrop 是否开启 Glide centerCrop
     * @param cornerRadius
     * @return
     */
    @l_2
    fun loadGif(
        url: String?, iv: ImageView, @DrawableRes error: Int, centerCrop: Boolean,
        cornerRadius: Int
    ): q_2<Drawable>?

    @l_2
    fun loadGif(
        url: String?, iv: ImageView, @DrawableRes error: Int, centerCrop: Boolean, listener: f_2<Drawable>?,
        cornerRadius: Int
    ): q_2<Drawable>?

    @l_2
    fun download(
        context: Context, url: String, width: Int, height: Int, listener: f_2<Drawable>?,
        cacheFlags: Int
    ): q_2<Drawable>?

    @l_2
    fun download(
        context: Context, url: String, width: Int, height: Int, centerCrop: Boolean,
        fitCenter: Boolean, crossFade: Boolean, skipMemoryCache: Boolean, strategy: h_2?,
        format: DecodeFormat?, listener: f_2<Drawable>?, cacheFlags: Int
    ): q_2<Drawable>?

    @l_2
    fun download(
        context: Context, url: String, listener: f_2<Drawable>?, cacheFlags: Int
    ): q_2<Drawable>?

    @l_2
    fun downloadBitmap(
        context: Context, url: String, width: Int, height: Int, listener: f_2<Bitmap>?,
        cacheFlags: Int
    ): q_2<Bitmap>?

    @l_2
    fun downloadBitmap(
        context: Context, url: String, width: Int, height: Int, centerCrop: Boolean,
        fitCenter: Boolean, crossFade: Boolean, skipMemoryCache: Boolean, strategy: h_2?,
        format: DecodeFormat?, listener: f_2<Bitmap>?, cacheFlags: Int
    ): q_2<Bitmap>?

    @l_2
    fun downloadBitmap(
        context: Context, url: String, listener: f_2<Bitmap>?, cacheFlags: Int
    ): q_2<Bitmap>?

    /**
     * 预加载图片到本地
     *
     * @param context
     * @param url
     */
    @l_2
    fun preload(context: Context, url: String, centerCrop: Boolean, listener: f_2<Drawable>?, cacheFlags: Int): q_2<Drawable>?

    @l_2
    fun preload(context: Context, url: String, width: Int, height: Int, centerCrop: Boolean, listener: f_2<Drawable>?, cacheFlags: Int): q_2<Drawable>?


    @l_2
    fun preload(
        context: Context, url: String, width: Int, height: Int, centerCrop: Boolean,
        fitCenter: Boolean, crossFade: Boolean, skipMemoryCache: Boolean, strategy: h_2?,
        format: DecodeFormat?, listener: f_2<Drawable>?, cacheFlags: Int
    ): q_2<Drawable>?

    /**
     * 取消所有正在预加载的图片
     *
     * @param context
     */
    fun cancelAllPreload(context: Context)


    /**
     * The universal calls take the source as Any rather than a URL String or resource id, so the
     * implementation decides which kinds of source work. Unlike the URL-based preload and download
     * calls, they take an optional Priority but no width, height, transformation or scaling flags.
     * The second universalPreload names its source parameter target.
     */
    fun universalPreload(context: Context, source: Any, cacheFlags: Int): q_2<Drawable>?
    fun universalPreload(
        context: Context, target: Any, listener: f_2<Drawable>?, priority: Priority?,
        cacheFlags: Int
    ): q_2<Drawable>?

    fun universalDownload(context: Context, source: Any, cacheFlags: Int): q_2<Drawable>?
    fun universalDownload(
        context: Context, source: Any, listener: f_2<Drawable>?, priority: Priority?,
        cacheFlags: Int
    ): q_2<Drawable>?

    /**
     * 加载图片到 ImageView
     *
     * @param source 图片源
     * @param iv     ImageView
     * @param error  加载失败显示的占位图
     */
    fun universalLoadUrl(
        source: Any, iv: ImageView, @DrawableRes error: Int,
        cornerRadius: Int
    ): q_2<Drawable>?

    fun universalLoadUrl(
        source: Any,
        iv: ImageView,
        @DrawableRes error: Int,
        options: ImageLoadOptions,
        cornerRadius: Int
    ): q_2<Drawable>?

    fun universalLoadUrl(
        source: Any, iv: ImageView,
        @DrawableRes error: Int, listener: f_2<Drawable>?, cornerRadius: Int
    ): q_2<Drawable>?

    /**
     * @param crossFade 是否开启动画
     */
    fun universalLoadUrl(
        source: Any, iv: ImageView,
        @DrawableRes error: Int, crossFade: Boolean, centerCrop: Boolean,
        cornerRadius: Int
    ): q_2<Drawable>?

    /**
     * @param crossFade  是否开启动画
     * @param centerCrop ? centerCrop：fitCenter
     * @param fitCenter  ? fitCenter：centerCrop
     */
    fun universalLoadUrl(
        source: Any, iv: ImageView,
        @DrawableRes error: Int, crossFade: Boolean, centerCrop: Boolean, fitCenter: Boolean,
        cornerRadius: Int
    ): q_2<Drawable>?

    fun universalLoadUrl(
        source: Any, iv: ImageView,
        @DrawableRes error: Int, centerCrop: Boolean, fitCenter: Boolean, options: ImageLoadOptions,
        crossFade: Boolean, cornerRadius: Int
    ): q_2<Drawable>?

    /**
     * @param listener        加载监听
     */
    fun universalLoadUrl(
        source: Any, iv: ImageView,
        @DrawableRes error: Int, listener: f_2<Drawable>?, centerCrop: Boolean, fitCenter: Boolean,
        options: ImageLoadOptions?, crossFade: Boolean, cornerRadius: Int
    ): q_2<Drawable>?

    /**
     * @param skipMemoryCache 是否跳过内存缓存
     */
    fun universalLoadUrl(
        source: Any, iv: ImageView,
        @DrawableRes error: Int, listener: f_2<Drawable>?, centerCrop: Boolean, fitCenter: Boolean,
        options: ImageLoadOptions?, crossFade: Boolean, cornerRadius: Int, skipMemoryCache: Boolean
    ): q_2<Drawable>?
}
