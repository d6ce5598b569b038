/*
 * Abstract Fragment base with helpers for dialogs, toasts and loading calls. Each helper first
 * checks that the fragment is attached, through activity or context, and does nothing when it is
 * not. Dialogs are built by whichever provider EditorServices returns, so nothing appears when
 * that provider is null.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.ui.dismissLoading
import app.ui.showLoading
import com.dralavo.davinci.DialogProvider

/**
 * Base fragment
 */
abstract class DeBaseFragment : Fragment() {

    fun hideKeyboard() {
        // Despite the method name, the only work done is the call to dismissLoading.
        dismissLoading()
    }

    /**
     * show result with dialog interface
     */
    fun showDialog(
            title: String? = null,
            msg: String? = null,
            positiveText: String,
            positiveListener: (dialog: DialogInterface, which: Int) -> Unit,
            cancelStr: String? = null,
            cancelLis: ((dialog: DialogInterface, which: Int) -> Unit)? = null,
            cancelNotify: DialogInterface.OnCancelListener? = null,
    ) {
        // Copied to a local so the null check and the value passed on refer to the same instance.
        val activity = activity
        if (activity != null) {
            // The safe call skips the dialog when no provider is registered; the cancel text,
            // cancel listener and cancel notifier are passed through as given.
            EditorServices.dialogProvider()?.showDialog(
                    activity = activity,
                    title = title,
                    message = msg,
                    positiveText = positiveText,
                    positiveListener = positiveListener,
                    negativeText = cancelStr,
                    negativeListener = cancelLis,
                    cancelListener = cancelNotify
            )
        }
    }

    fun showMessage(msg: String, duration: Int) {
        // When the fragment is detached this returns without effect; otherwise the only call is
        // showLoading.
        if (activity == null) {
            return
        }
        showLoading()
    }

    fun showToast(strId: Int, vararg formatArgs: Any) {
        // Context is null when the fragment is detached, and the toast is then skipped.
        val mActivity: Context? = context
        if (mActivity == null) {
            return
        }
        // The format arguments are spread into getString, so R.string text "%1$d left" with
        // argument 3 reads "3 left".
        Toast.makeText(mActivity, mActivity.getString(strId, *formatArgs), Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
