/*
 * Wraps DialogFragment's show and dismiss so that repeated or badly timed calls are dropped or
 * logged instead of throwing. The creating and showing flags are set after a successful show.
 * Creating is cleared once the view exists, and both flags are cleared when the view is destroyed
 * and on detach. Dismissal always goes through the state-loss variant, and every failure is caught
 * and logged.
 */
package com.ai.widget.loading

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import tv.athena.klog.api.KLog

open class BaseDialogFragment : DialogFragment() {

    /**
     * True from a successful show until onViewCreated; show refuses to run while it is set.
     */
    var creating = false
    var showing = false

    companion object

    fun isShowing(): Boolean {
        return showing
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        KLog.d("BaseDialogFragment", "onAttach! ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        creating = false
        KLog.i("BaseDialogFragment", "onViewCreated created!!")
    }

    /**
     * Routed to the state-loss variant so that dismissing after the host has saved its state does
     * not throw.
     */
    override fun dismiss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (ignored: Throwable) {
            KLog.i("BaseDialogFragment", "Dismiss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (ignored: Throwable) {
            KLog.i("BaseDialogFragment", "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        creating = false
        showing = false
        KLog.i("BaseDialogFragment", "Dialog had destroyed! Hash: %d TAG:%s", hashCode(), tag)
    }

    override fun onDetach() {
        super.onDetach()
        creating = false
        showing = false
        KLog.d("BaseDialogFragment", "onDetach! ")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (creating) {
            KLog.w("BaseDialogFragment", "Maybe Something Error! Fragment is Creating!!!! Trace: %s",
                Log.getStackTraceString(Exception()))
            return
        }
        // Committing on a saved or destroyed manager throws, so the call is dropped.
        if (manager.isStateSaved || manager.isDestroyed) {
            KLog.w("BaseDialogFragment", "Fragment Manager State Invalid!" + "show now Hash: %d TAG:%s", hashCode(), tag)
            return
        }
        if (isAdded || manager.fragments.contains(this)) {
            // A live dialog means the fragment is only hidden, so it is re-shown in place. Without
            // one, the stale fragment is removed before being added again below.
            if (dialog != null) {
                manager.beginTransaction().show(this).commit()
                KLog.i("BaseDialogFragment", "Fragment had Added! show now Hash: %d TAG:%s", hashCode(), tag)
                return
            } else {
                /* Fragment had Removed Handle , add it again , this Fragment is Invalid ever! */
                manager.beginTransaction().remove(this).commitAllowingStateLoss()
                KLog.i("BaseDialogFragment", "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
            }
        }
        try {
            KLog.i("BaseDialogFragment", "Start create View! Hash:%d TAG:%s", hashCode(), tag)
            super.show(manager, tag)
            // Set only after super.show returns, so a throwing show leaves both flags false.
            creating = true
            showing = true
        } catch (ignored: Throwable) {
            KLog.i("BaseDialogFragment", "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

}
