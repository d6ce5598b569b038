/*
 * Exposes one constant directory path under the device's external storage root.
 */
package com.dralavo.venus;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    /**
     * Computed when the class loads, and ends with a separator so file names can be appended
     * directly.
     */
    public static final String BAIDU_BODY_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Baidubody" + File.separator;

    static {
        new StringBuilder().append(BAIDU_BODY_DIR).append("save_trans.png");
        new StringBuilder().append(BAIDU_BODY_DIR).append("baidu1.png");
    }

}
