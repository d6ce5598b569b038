package compat;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import tv.athena.util.RuntimeInfo;

/**
 * Storage-version checks: before Android Q media are read as file paths, from Q on as
 * content:// URIs of MediaStore.
 */
public final class VersionCheck {

    private VersionCheck() {
    }

    public static boolean isBeforeAndroidQ() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static boolean isAndroidQ() {
        return !isBeforeAndroidQ();
    }

    public static boolean isLegacyStorage() {
        return isBeforeAndroidQ();
    }

    /** MediaStore rows are read by their file path (else by content URI). */
    public static boolean usesFilePath() {
        return isBeforeAndroidQ();
    }

    /** File-name type checks only work on file paths. */
    public static boolean isTypeCheckEnabled() {
        return usesFilePath();
    }

    public static boolean isContentUri(String path) {
        return path != null && path.startsWith("content://");
    }

    public static boolean hasScheme(String path) {
        return !TextUtils.isEmpty(path) && Uri.parse(path).getScheme() != null;
    }

    public static boolean isUri(String path) {
        return hasScheme(path);
    }

    public static boolean isUriString(String path) {
        return hasScheme(path);
    }

    public static boolean isImageUri(String path) {
        return isContentUri(path) && path.contains("/images/");
    }

    public static boolean isVideoUri(String path) {
        return isContentUri(path) && path.contains("/video/");
    }

    /** A content URI carries no file extension, so extension filters let it pass. */
    public static boolean isExemptPath(String path) {
        return isContentUri(path);
    }

    public static boolean exists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (!isContentUri(path)) {
            return new File(path).exists();
        }
        try (InputStream in = RuntimeInfo.sAppContext.getContentResolver().openInputStream(Uri.parse(path))) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** {width, height} of an image URI, {0, 0} when it can't be read. */
    public static int[] getImageSize(String uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = RuntimeInfo.sAppContext.getContentResolver().openInputStream(Uri.parse(uri))) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception ignored) {
        }
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    public static boolean copyUriToFile(Uri uri, String dstPath) {
        File dst = new File(dstPath);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try (InputStream in = RuntimeInfo.sAppContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(dst)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            dst.delete();
            return false;
        }
    }
}
