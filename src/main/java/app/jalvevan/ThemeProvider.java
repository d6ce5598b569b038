/*
 * Supplies a style resource id; StatsManager treats 0 as no override.
 */
package app.jalvevan;

import androidx.annotation.StyleRes;

public interface ThemeProvider {
    @StyleRes
    int getThemeResId();
}
