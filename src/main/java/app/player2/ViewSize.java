package app.player2;

import android.content.Context;

/**
 * The context and size of the view a player draws into.
 */
public interface ViewSize {
    Context getContext();

    int getWidth();

    int getHeight();
}
