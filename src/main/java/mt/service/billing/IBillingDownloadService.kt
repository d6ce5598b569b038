/*
 * Declares a URL-keyed download service that is set up with a Context. It can check the cache, map
 * a URL to a proxy URL, start or cancel downloads with an optional DownloadListener, and release.
 */
package mt.service.billing

import android.content.Context

import androidx.annotation.Keep

import db.DownloadListener

@Keep
interface IBillingDownloadService {
    fun newInstance(context:Context)
    fun isCached(url:String):Boolean
    fun getProxyUrl(url:String):String
    fun startDownload(url:String, listener: DownloadListener?)
    fun cancelDownload(url:String)
    fun release()
}
