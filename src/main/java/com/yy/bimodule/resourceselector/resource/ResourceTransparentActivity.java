package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * The selector started by ResourceConfigBuilder.startCropper(): the same gallery, told by "mode"
 * (2 = crop) that the pick goes on to the crop step set in its config.
 */
public class ResourceTransparentActivity extends ResourceSelectorActivity {

    public static void start(Activity activity, ResourceConfig config, int mode, int requestCode) {
        activity.startActivityForResult(createIntent(activity, config, mode, requestCode), requestCode);
    }

    public static void startFromFragment(Fragment fragment, ResourceConfig config, int mode, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.requireContext(), config, mode, requestCode), requestCode);
    }

    private static Intent createIntent(android.content.Context context, ResourceConfig config, int mode, int requestCode) {
        return new Intent(context, ResourceTransparentActivity.class)
                .putExtra("config", config)
                .putExtra("mode", mode)
                .putExtra("request_code", requestCode);
    }
}
