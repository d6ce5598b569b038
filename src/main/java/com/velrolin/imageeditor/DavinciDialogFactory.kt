/*
 * Dialog provider whose two dialog methods hand every argument on to the DialogProvider
 * interface's own default implementations. InnerDialog is the progress dialog form: its show
 * stores the message, the image, a 135 by 80 image size and the cancel listener, then displays the
 * dialog.
 */
package com.velrolin.imageeditor

import android.app.Activity
import android.content.DialogInterface
import com.dralavo.davinci.DialogProvider

class DavinciDialogFactory : DialogProvider {
    override fun showDialog(
        activity: Activity,
        title: String?,
        message: String?,
        positiveText: String,
        positiveAction: Function2<in DialogInterface, in Int, Unit>,
        negativeText: String?,
        negativeAction: Function2<in DialogInterface, in Int, Unit>?,
        cancelListener: DialogInterface.OnCancelListener?
    ) = super.showDialog(
        activity,
        title,
        message,
        positiveText,
        positiveAction,
        negativeText,
        negativeAction,
        cancelListener,
    )


    override fun showConfirmAdDialog(
        activity: Activity,
        title: String?,
        message: String?,
        positiveText: String,
        positiveAction: Function0<Unit>,
        negativeText: String?,
        negativeAction: Function0<Unit>,
    ) = super.showConfirmAdDialog(
        activity,
        title,
        message,
        positiveText,
        positiveAction,
        negativeText,
        negativeAction,
    )

    class InnerDialog(context: Activity) : VFlyDainciProgressDialog(context),
        DialogProvider.DialogProviderMarker {

        fun show(
            message: String?,
            imageRes: Int,
            cancelListener: DialogInterface.OnCancelListener?
        ) {
            // These run before the dialog's views may exist; the base class keeps each value and
            // reapplies it in onCreate during super.show.
            this.message = message
            setImageResource(imageRes)
            // Width and height are in dp; the base class multiplies them by screen density.
            setImageLayoutParams(135, 80)
            setOnCancelListener(cancelListener)

            super.show()
        }

        override fun dismiss() {
            super.dismiss()
        }
    }
}
