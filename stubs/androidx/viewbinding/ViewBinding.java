package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Stand-in for androidx.databinding:viewbinding (not served here): the type of a generated view
 * binding class, which hands out its layout's root view.
 */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
