/*
 * Static entry points for callers: createBuilder and createFragmentBuilder return a
 * CropConfig.CropConfigBuilder bound to an Activity or a Fragment, and getCropResult reads the
 * result through VideoCropActivity.getCropResult.
 */
package com.dralavo.videocropper;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class CropHelper {
    public static CropResult getCropResult(int requestCode, int resultCode, Intent data) {
        return VideoCropActivity.getCropResult(requestCode, resultCode, data);
    }

    public static CropConfig.CropConfigBuilder createBuilder(Activity activity) {
        return new CropConfig.CropConfigBuilder(activity);
    }

    public static CropConfig.CropConfigBuilder createFragmentBuilder(Fragment fragment) {
        return new CropConfig.CropConfigBuilder(fragment);
    }
}
