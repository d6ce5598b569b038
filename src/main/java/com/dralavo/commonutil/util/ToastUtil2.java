/*
 * Shows a long toast built from a string resource or a literal message. Each toast is passed
 * through SafeToast.wrapToast before it is shown.
 */
package com.dralavo.commonutil.util;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.ai.widget.SafeToast;
import com.dralavo.commonutil.system.RuntimeContext;

/**
 * Every toast uses LENGTH_LONG and the context from RuntimeContext.getContext(), and is shown through
 * SafeToast.wrapToast.
 */
public class ToastUtil2 {

    public static void showToastResource(@StringRes int strID) {
        Toast toast = Toast.makeText(RuntimeContext.getContext(), strID, Toast.LENGTH_LONG);
        SafeToast.wrapToast(toast).show();
    }

    /**
     * Its body matches showToastResource; both pass the id to the resource overload of
     * Toast.makeText.
     */
    public static void showToastResourceId(@StringRes int strID) {
        Toast toast = Toast.makeText(RuntimeContext.getContext(), strID, Toast.LENGTH_LONG);
        SafeToast.wrapToast(toast).show();
    }

    public static void showToast(String message) {
        Toast toast = Toast.makeText(RuntimeContext.getContext(), message, Toast.LENGTH_LONG);
        SafeToast.wrapToast(toast).show();
    }

}
