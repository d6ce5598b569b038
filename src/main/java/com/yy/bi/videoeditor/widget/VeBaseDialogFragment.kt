/*
 * Base DialogFragment that drops repeated or invalid show() calls and makes every dismissal
 * tolerate state loss. A creating flag is raised after super.show() and cleared by onViewCreated,
 * onDestroyView and onDetach, so a second show() in that window is ignored. Both dismiss paths go
 * through dismissAllowingStateLoss and log failures instead of throwing.
 */
package com.yy.bi.videoeditor.widget

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import tv.athena.klog.api.KLog

/**
 * DialogFragment基类，包含了创建方式的控制和统一的重复打开的处理
 */
open class VeBaseDialogFragment : DialogFragment() {

    /**
     * True from a successful super.show() until the view is created or destroyed, or the fragment
     * detaches; show() returns early while it is set.
     */
    private var creating: Boolean = false

    /**
     * Plain dismiss() also uses the state-loss variant, so it can run after the host saved its
     * state; any throwable is logged and swallowed.
     */
    open override fun dismiss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (t: Throwable) {
            KLog.i(TAG, "Dismiss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    open override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (t: Throwable) {
            KLog.i(TAG, "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        creating = false
        KLog.i(TAG, "Dialog had destroyed! Hash: %d TAG:%s", hashCode(), tag)
    }

    override fun onDetach() {
        super.onDetach()
        creating = false
        KLog.d(TAG, "onDetach! ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        creating = false
    }

    /**
     * Checks run in order: a show already in flight, a saved or destroyed manager, then an
     * instance still attached. An attached fragment with a live dialog is simply shown again; one
     * whose dialog is gone is removed first, so super.show can add it afresh.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (creating) {
            KLog.w(TAG, "Maybe Something Error! Fragment is Creating!!!! Trace: %s", Log.getStackTraceString(Exception()))
            return
        }

        if (manager.isStateSaved || manager.isDestroyed) {
            KLog.w(TAG, "Fragment Manager State Invalid!show now Hash: %d TAG:%s", hashCode(), tag)
            return
        }
        if (isAdded || manager.fragments.contains(this)) {
            if (dialog != null) {
                manager.beginTransaction().show(this).commit()
                KLog.i(TAG, "Fragment had Added! show now Hash: %d TAG:%s", hashCode(), tag)
                return
            } else {
                manager.beginTransaction().remove(this).commitAllowingStateLoss()
                KLog.i(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
            }
        }

        try {
            KLog.i(TAG, "Start create View! Hash:%d TAG:%s", hashCode(), tag)
            super.show(manager, tag)
            // Set only after super.show returns, so if it throws the flag stays false and the
            // error is only logged.
            creating = true
        } catch (t: Throwable) {
            KLog.i(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    companion object {
        const val TAG = "VeBaseDialogFragment"
    }
}
