/*
 * Request variant that takes a progress listener and returns the request for chaining.
 */
package tv.athena.http.api

import tv.athena.http.api.callback.IProgressListener

/**
 * 支持进度条反馈的上传请求
 */
interface IUpLoadRequest<T> : IRequest<T> {
    fun setProgressListener(progressListener: IProgressListener): IRequest<T>
}
