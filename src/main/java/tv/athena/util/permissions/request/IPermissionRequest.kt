package tv.athena.util.permissions.request

import tv.athena.util.permissions.helper.Action
import tv.athena.util.permissions.helper.IRationale

/**
 * 权限请求接口，定义了回调结果。
 * @see BasePermissionRequest
 */
interface IPermissionRequest<T> {
    /**
     * 用于获取记录失败时的执行方法。
     */
    fun onDenied(denied: Action<T>) : IPermissionRequest<T>

    /**
     * 用于获取成功时的执行方法。
     */
    fun onGranted(granted: Action<T>) : IPermissionRequest<T>

    /**
     * 若需要显示 Rationale 时，设置该方法才会起作用。
     */
    fun rationale(rationale: IRationale<T>) : IPermissionRequest<T>

    /**
     * 开始请求
     */
    fun start()
}
