/*
 * Receives the permission names and matching grant codes from the permissions fragment's request.
 */
package tv.athena.util.permissions.request

internal interface IPermissionRequestListener {

    /**
     * 将结果回调给调用方
     */
    fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray)
}
