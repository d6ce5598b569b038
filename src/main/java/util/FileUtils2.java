package util;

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
}
