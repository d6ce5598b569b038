/*
 * Sizes and labels a MsgView badge from a count: zero or less shows a 5dp dot with no text, 1 to 9
 * an 18dp square holding the digit, 10 to 99 the number in a content-wide pill, and 100 or more
 * the text "99+".
 */
package app.tab;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flyco.tablayout.widget.MsgView;

public class BadgeViewHelper {
    public static void showBadge(MsgView badge, int num) {
        if (null == badge) {
            return;
        }


        // The cast requires the badge to sit in a RelativeLayout; any other parent's params throw
        // ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badge.getLayoutParams();

        DisplayMetrics dm = badge.getResources().getDisplayMetrics();

        badge.setVisibility(View.VISIBLE);

        if (num <= 0) {
            // 显示小红点
            badge.setStrokeWidth(0);
            badge.setText("");
            // dp are converted to pixels by density: at density 2.0 the dot is 10 by 10 px.
            params.width = (int) (5 * dm.density);
            params.height = (int) (5 * dm.density);
            badge.setLayoutParams(params);
        } else {
            params.height = (int) (18 * dm.density);
            if (num > 0 && num < 10) {
                params.width = (int) (18 * dm.density);
                badge.setText(num + "");
            } else if (num > 9 && num < 100) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Two-digit counts and "99+" get wrap-content width with 6dp side padding, so the
                // text sets the width while the height stays 18dp.
                badge.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                badge.setText(num + "");
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                badge.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                badge.setText("99+");
            }
            badge.setLayoutParams(params);
        }

    }
}
