/*
 * Supplies a label plus drawable resource ids for normal and selected icon states.
 */
package app.icon;

import androidx.annotation.DrawableRes;

public interface IconProvider {
    @DrawableRes
    int getNormalIconRes();

    String getLabel();

    @DrawableRes
    int getSelectedIconRes();
}
