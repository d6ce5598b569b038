package com.yy.hiidostatis.inner.util;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the statistics SDK's preference-file naming under its shipped (hidden) name: b
 * gives the file name as it is in the app's main process, and with the process's suffix added in
 * any other process, so processes keep separate files.
 */
public class i_2 {
    public static String b(Context context, String name) {
        String process = Application.getProcessName();
        String pkg = context.getPackageName();
        if (process == null || process.equals(pkg) || !process.startsWith(pkg + ":")) {
            return name;
        }
        return name + "_" + process.substring(pkg.length() + 1);
    }
}
