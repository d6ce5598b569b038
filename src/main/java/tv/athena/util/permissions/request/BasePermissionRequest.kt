/*
 * Holds the granted, denied and rationale callbacks shared by permission requests. The setters
 * return this, so calls can be chained before start.
 */
package tv.athena.util.permissions.request

import android.content.Context
import tv.athena.util.permissions.helper.Action
import tv.athena.util.permissions.helper.IRationale

internal abstract class BasePermissionRequest<T> : IPermissionRequest<T> {
    var mDenied: Action<T>? = null
    var mGranted: Action<T>? = null
    var mRationale: IRationale<T>? = null
    /**
     * 获取权限不足时的 Rationale 场景展示接口。
     */
    val rationale: IRationale<T>
        get() {
            // If no rationale was set, this creates and stores a default one that calls
            // executor.execute() right away, so the request goes ahead without any explanation
            // step. Later reads return the same stored object.
            if (mRationale == null) {
                mRationale = object : IRationale<T> {
                    override fun showRationale(context: Context, data: T, executor: IRequestExecutor) {
                        executor.execute()
                    }
                }
            }
            return mRationale!!
        }

    override fun onDenied(denied: Action<T>): IPermissionRequest<T> {
        mDenied = denied
        return this
    }

    override fun onGranted(granted: Action<T>): IPermissionRequest<T> {
        mGranted = granted
        return this
    }

    override fun rationale(rationale: IRationale<T>): IPermissionRequest<T> {
        mRationale = rationale
        return this

    }

}
