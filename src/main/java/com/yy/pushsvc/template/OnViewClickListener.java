package com.yy.pushsvc.template;

import android.content.Intent;

/**
 * Told when a view of a normal (not remote) template is tapped, with its click intent.
 */
public interface OnViewClickListener {
    void onViewClick(Intent intent);
}
