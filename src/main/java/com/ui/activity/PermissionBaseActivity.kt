/*
 * Activity base that passes every permission result to a lazily created PermissionDelegate after
 * the platform handling, so requests stored under that code get their actions run.
 */
package com.ui.activity

import com.ui.PermissionDelegate

abstract class PermissionBaseActivity : BaseActivity() {

    protected val permissionDelegate: PermissionDelegate by lazy { PermissionDelegate() }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        permissionDelegate.onPermissionResult(this, requestCode)
    }

}
