/*
 * Extracts every entry of a zip file into a destination folder, creating folders as needed and
 * skipping any entry whose resolved path falls outside the destination. unzip reads the entries in
 * order from one ZipInputStream and streams each file's bytes to disk, while isInside decides for
 * each entry whether it is written.
 */
package com.dralavo.davinci.editor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static void unzip(File folder, File destination) throws IOException {

        // mkdirs also creates any missing parents of the destination.
        if (!destination.exists()) {
            destination.mkdirs();
        }

        final ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(folder));

        ZipEntry zipEntry;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            if (zipEntry.isDirectory()) {
                File file = new File(destination, zipEntry.getName());
                if (!isInside(destination, file)) {
                    continue;
                }
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                File file = new File(destination, zipEntry.getName());
                if (!isInside(destination, file)) {
                    continue;
                }
                // Parent folders are created here, since a file entry may come before its parent
                // directory entry or have none at all.
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // An existing file at the same path is overwritten.
                FileOutputStream outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int count;
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // each file gets only its own bytes.
                while ((count = zipInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }
                outputStream.close();
                zipInputStream.closeEntry();
            }
        }
        zipInputStream.close();

    }

    // Entries whose names point outside the destination (e.g. "../") are skipped
    private static boolean isInside(File destination, File file) throws IOException {
        // Canonical paths resolve ".." and links. The added separator keeps a sibling such as
        // "out2" from matching a destination "out", and it also means an entry that resolves to
        // the destination itself is skipped.
        String root = destination.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(root);
    }
}
