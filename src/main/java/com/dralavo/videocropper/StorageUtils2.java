package com.dralavo.videocropper;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

public class StorageUtils2 {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Free space of the app's storage in MB. */
    public static long getAvailableSpace(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        StatFs statFs = new StatFs(dir.getAbsolutePath());
        return statFs.getAvailableBytes() / (1024 * 1024);
    }
}
