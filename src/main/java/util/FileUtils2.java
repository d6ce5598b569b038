package util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils2 {
    private FileUtils2() {
    }

    /**
     * Writes data to file, appending or replacing; sync forces it to the disk before returning.
     * Missing parent folders are made.
     */
    public static boolean writeFile(File file, byte[] data, boolean append, boolean sync) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            if (sync) {
                out.getFD().sync();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** True when path names an existing file that this process may read. */
    public static boolean canRead(String path) {
        return path != null && new File(path).isFile() && new File(path).canRead();
    }

    /** The root of the shared external storage. */
    public static String getExternalDir() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** Makes the parent folders of path and removes an old file there, so it can be written anew. */
    public static boolean prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        return !file.exists() || file.delete();
    }
}
