/*
 * File helpers on java.io: a copy that creates the parent directory, a delete with a
 * rename-then-delete fallback, directory creation, and an MD5 hex digest of file contents. Missing
 * inputs yield false or an empty string, while copyFile lets I/O errors propagate.
 */
package app.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tv.athena.klog.api.KLog;

public class VeFileUtils {

    public static boolean copyFile(File srcFile, File dstFile) throws IOException {
        // Returns false without creating anything when either file is null or the source does not
        // exist.
        if (srcFile == null || dstFile == null || !srcFile.exists()) {
            KLog.w("VeFileUtils", "copyFile failed, srcFile == null || dstFile == null || !srcFile.exists()");
            return false;
        }
        File dstParent = dstFile.getParentFile();
        ensureDirectory(dstParent);
        try (InputStream in = new FileInputStream(srcFile);
             OutputStream out = new FileOutputStream(dstFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
        }
        return true;
    }

    public static boolean deleteFile(File file) {
        boolean result = false;
        // Requires a non-null file.
        if (file.exists()) {
            result = file.delete();
        }
        // Retries only for a regular file still present after a failed delete, by renaming it to
        // its path plus the current milliseconds and deleting that name.
        if (!result && file.isFile() && file.exists()) {
            File toBeDeleted = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(toBeDeleted);
            result = toBeDeleted.delete();
        }
        return result;
    }

    public static void ensureDirectory(File file) {
        // Null or existing paths are left alone, and mkdirs also creates missing parents.
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
    }

    public static String computeMd5(File file) {
        // A missing file and a read error both yield an empty string.
        if (file == null || !file.exists()) {
            return "";
        }
        try {
            byte[] buffer = new byte[8192];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (FileInputStream inputStream = new FileInputStream(file)) {
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
            }
            byte[] md5bytes = digest.digest();
            StringBuilder md5Builder = new StringBuilder(md5bytes.length * 2);
            for (int i = 0, size = md5bytes.length; i < size; i++) {
                int v = md5bytes[i] & 0xFF;
                // Pads values below 16 so each byte gives two lowercase hex digits, e.g. 0x0a
                // becomes 0a, for 32 characters in all.
                if (v < 0x10) {
                    md5Builder.append("0");
                }
                md5Builder.append(Integer.toHexString(v));
            }
            return md5Builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm is rethrown unchecked rather than returning an empty string.
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
