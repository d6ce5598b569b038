package app.jalvevan;

import androidx.annotation.StringRes;

/**
 * When the factory supplies none, StatsManager falls back to DefaultToastDisplay, which reuses a
 * single Toast.
 */
public interface ToastDisplay {

    /**
     * @param resId text resource id
     */
    void showResource(@StringRes int resId);

    /**
     * @param text text to show
     */
    void showText(String text);

    /**
     * @param resId text resource id to toast
     */
    void showResourceDelayed(@StringRes int resId);
}
