/*
 * Shows toasts through one lazily built shared Toast whose custom layout's TextView is reused for
 * every message. Each public show method first builds the toast if needed, then sets the text, a
 * duration of 1 and shows it; the duration-taking variants skip the build step, so they rely on an
 * earlier call having built the toast.
 */
package app.toast;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.dralavo.commonutil.system.RuntimeContext;
import com.yy.commonui.R;

public class ToastHelper {
    public static Toast toast;
    public static TextView toastText;

    /**
     * Built once, so later calls reuse the same toast and a new message replaces the text of the
     * one already on screen.
     */
    public static void ensureToast() {
        if (toast == null) {
            new Handler(Looper.getMainLooper());
            toast = new Toast(RuntimeContext.getContext());
            View inflate = LayoutInflater.from(RuntimeContext.getContext()).inflate(R.layout.app_toast_layout, null);
            toastText = (TextView) inflate.findViewById(R.id.toast_text_tv);
            toast.setView(inflate);
        }
    }

    public static void show(String text) {
        ensureToast();
        // Duration 1 equals Toast.LENGTH_LONG.
        showWithDuration(text, 1);
    }

    public static void showText(String text) {
        ensureToast();
        showWithDuration(text, 1);
    }

    public static void showRes(@StringRes int resId) {
        ensureToast();
        showResWithDuration(resId, 1);
    }

    /**
     * Needs ensureToast to have run first, otherwise toastText is null and setText throws
     * NullPointerException.
     */
    public static void showWithDuration(String text, int duration) {
        toastText.setText(text);
        toast.setDuration(duration);
        toast.show();
    }

    public static void showResWithDuration(@StringRes int resId, int duration) {
        toastText.setText(resId);
        toast.setDuration(duration);
        toast.show();
    }
}
