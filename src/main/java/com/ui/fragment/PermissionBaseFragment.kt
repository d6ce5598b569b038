/*
 * Fragment base that passes permission results to its own PermissionDelegate, using the host
 * activity as context; a result that arrives while no activity is attached is ignored.
 */
package com.ui.fragment

import com.ui.PermissionDelegate

abstract class PermissionBaseFragment : BaseFragment() {

    private val permissionDelegate: PermissionDelegate by lazy { PermissionDelegate() }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        activity?.let { permissionDelegate.onPermissionResult(it, requestCode) }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
