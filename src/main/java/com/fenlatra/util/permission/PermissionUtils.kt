package com.fenlatra.util.permission

/**
 * The permission helper that app.permission.PermissionListener is built with; its listener type is
 * PermissionUtils.Callback.Listener. No caller names a member of either yet.
 */
class PermissionUtils {
    interface Callback {
        interface Listener
    }
}
