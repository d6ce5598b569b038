package com.fenlatra.util.file;

import com.dralavo.commonutil.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Path-based file checks and copies.
 */
public final class FileUtil2 {
    private FileUtil2() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Copies src to dst; false when the copy fails. */
    public static boolean copy(String src, String dst) {
        try {
            FileUtil.copyFile(new File(src), new File(dst));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
