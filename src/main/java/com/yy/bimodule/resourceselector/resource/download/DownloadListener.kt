/*
 * Declares the callbacks fired for a tagged resource's download start, success and failure.
 */
package com.yy.bimodule.resourceselector.resource.download

interface DownloadListener<T> {

    fun onDownloadStart(tag: Any?, resource: T?)

    fun onDownloadSuccess(tag: Any?, resource: T?)

    fun onDownloadFailed(tag: Any?, resource: T?, t: Throwable?)
}
