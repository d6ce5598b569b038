package app.permission

/**
 * The outcome of one PermissionRequester.requestPermissions call.
 */
interface PermissionCallback {
    fun onGranted()

    fun onDenied()
}
