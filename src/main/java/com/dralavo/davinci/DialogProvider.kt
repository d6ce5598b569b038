/*
 * Interface whose default methods show either an AlertDialog or a confirm dialog with a native ad.
 * Both return without showing anything when the activity is finishing. Implementers may override
 * either method.
 */
package com.dralavo.davinci

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dralavo.davinci.widget.dialog.ConfirmNativeAdDialog

interface DialogProvider {

    /**
     * Title, negative button and cancel listener are applied only when non-null; a negative button
     * given a null listener just dismisses the dialog.
     */
    fun showDialog(activity: Activity, title: String? = null, message: String? = null,
        positiveText: String, positiveListener: ((DialogInterface, Int) -> Unit),
        negativeText: String? = null, negativeListener: ((DialogInterface, Int) -> Unit)? = null,
        cancelListener: DialogInterface.OnCancelListener? = null) {
        if (activity.isFinishing) return
        val builder = AlertDialog.Builder(activity).apply {
            setMessage(message)
            // The positive listener is non-null, so the positive button always forwards its dialog
            // and button index.
            setPositiveButton(positiveText) { dialog, which ->
                positiveListener.invoke(dialog, which)
            }
            title?.let { t -> setTitle(t) }
            negativeText?.let { negativeText ->
                setNegativeButton(negativeText, negativeListener?.let { l ->
                    DialogInterface.OnClickListener { dialog, which ->
                        l.invoke(dialog, which)
                    }
                })
            }

            cancelListener?.let { this.setOnCancelListener(it) }
        }

        // Any exception from create or show is swallowed, so the dialog may silently fail to
        // appear.
        try { builder.create().show() } catch (_: Exception) { }
    }

    // for certain situation: insert native ad
    fun showConfirmAdDialog(activity: Activity,
                            title: String?, message: String?,
                            positiveText: String, positiveListener: () -> Unit,
                            negativeText: String?, negativeListener: () -> Unit) {
        if (activity.isFinishing) return
        // The constructor takes both button texts before both listeners, unlike this method's
        // parameter order.
        ConfirmNativeAdDialog(activity, title, message, positiveText, negativeText,
            positiveListener, negativeListener).show()
    }

    interface DialogProviderMarker {
        class DialogProviderMarkerImpl
    }
}
