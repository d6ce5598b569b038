/*
 * Shows toasts through one long, centred Toast built once at construction. Every show call
 * replaces that same instance's text and shows it again.
 */
package app.jalvevan;

import android.view.Gravity;
import android.widget.Toast;

import tv.athena.util.RuntimeInfo;

public class DefaultToastDisplay implements ToastDisplay {

    public Toast toast;

    public DefaultToastDisplay() {
        toast = Toast.makeText(RuntimeInfo.sAppContext, "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public void showResource(int resId) {
        toast.setText(resId);
        toast.show();
    }

    @Override
    public void showText(String text) {
        toast.setText(text);
        toast.show();
    }

    /**
     * Behaves exactly like showResource; nothing here delays the display.
     */
    @Override
    public void showResourceDelayed(int resId) {
        toast.setText(resId);
        toast.show();
    }
}
