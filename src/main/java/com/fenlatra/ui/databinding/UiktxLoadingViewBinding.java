/*
 * ViewBinding whose root is a public, non-final field; getRoot returns it as is, so it is null
 * until assigned.
 */
package com.fenlatra.ui.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class UiktxLoadingViewBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
