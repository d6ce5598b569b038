/*
 * Static helpers for copying assets and files, extracting zip archives, deleting files and
 * directory trees, testing image file extensions, closing streams and asking the media scanner to
 * index a file. copyAsset and copyAssetAndUnzip ensure the target directory exists, open the asset
 * and copy it through copyStream. copyAssetAndUnzip then hands the copied file to unzip. Both log
 * an IOException instead of throwing it. Deletion goes through deleteRecursively or
 * deleteDirectory, and deleteFileSafely is the per-file fallback that renames a file before
 * deleting it. closeQuietly and closeSilently let finally blocks close streams without throwing.
 */
package com.dralavo.commonutil.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dralavo.commonutil.system.RuntimeContext;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileUtil {

    /**
     * 从AssetManager中复制文件到外部存储
     *
     * @param context   上下文
     * @param resPath   文件资源路径
     * @param storePath 文件存储路径
     */
    public static void copyAsset(Context context, String resPath, String storePath) {
        // 确保文件目录已经存在
        FileUtil.ensureDirectory(storePath);
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            // The listing of the asset root only acts as a gate: if it throws, files stays null
            // and the copy is skipped; the listed names are never inspected.
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("FileUtil", "Failed to texture asset file list.", e);
        }
        if (files != null) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(resPath);
                // The output file is named after resPath under storePath, so a resPath with
                // subfolders needs those folders to exist already; only storePath itself was
                // ensured.
                out = new FileOutputStream(new File(storePath, resPath));
                copyStream(in, out);
            } catch (IOException e) {
                Log.e("FileUtil", "Failed to copy asset file: " + resPath, e);
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }

    /**
     * 从AssetManager中复制并解压文件到外部存储
     *
     * @param context   上下文
     * @param resPath   文件资源路径
     * @param storePath 文件存储路径
     */
    public static void copyAssetAndUnzip(Context context, String resPath, String storePath) {
        // 确保文件目录已经存在
        FileUtil.ensureDirectory(storePath);
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("FileUtil", "Failed to texture asset file list.", e);
        }
        if (files != null) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(resPath);
                File fileStore = new File(storePath, resPath);
                out = new FileOutputStream(fileStore);

                copyStream(in, out);

                // unzip runs while out is still open, since it is closed only in finally;
                // copyStream has already flushed, so the archive bytes are in the file. The entry
                // count that unzip returns is ignored, and unzip handles its own failures.
                unzip(fileStore.getPath(), storePath);
            } catch (IOException e) {
                Log.e("FileUtil", "Failed to copy asset file: " + resPath, e);
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                copyStream(in, out);
            }
        } catch (Exception e) {
            // Any exception from opening or copying is wrapped in a new IOException, so callers
            // find the original as its cause.
            throw new IOException(e);
        }
    }

    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        // (okio) buffer() wraps the raw source or sink in a buffer, changing the Source or Sink into a BufferedSource
        // or BufferedSink.
        BufferedSink bufferedSink = Okio.buffer(Okio.sink(out));
        // writeAll reads the source until it is exhausted and returns the byte count; neither
        // stream is closed here, so closing them is the caller's job.
        long total = bufferedSink.writeAll(Okio.source(in));
        // Without this flush the last buffered bytes would never reach out, because the sink is
        // never closed.
        bufferedSink.flush();
        return total;
    }

    /**
     * 确保文件夹存在
     *
     * @param path 文件夹路径
     */
    public static void ensureDirectory(final String path) {
        File file = new File(path);
        // An existing path returns early even if it is a regular file, so callers may still lack a
        // directory; the result of mkdirs is ignored.
        if (file.exists())
            return;

        file.mkdirs();
    }


    public static void deleteRecursively(File path) {
        if (!path.exists()) {
            return;
        }
        if (path.isFile()) {
            FileUtil.deleteFileSafely(path);
        } else if (path.isDirectory()) {
            // Children are deleted depth-first, because a directory that still has entries cannot
            // be deleted; if listFiles returns null the children are skipped and the delete below
            // fails quietly.
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; ++i) {
                    deleteRecursively(files[i]);
                }
            }
            path.delete();
        }
    }

    /**
     * Empties dir. Nested directories are always removed, because the recursion passes true, while
     * dir itself is removed only when deleteEmpty is true; for example, deleteDirectory(cache,
     * false) leaves an empty cache folder. Files use plain delete, and errors are logged.
     */
    public static void deleteDirectory(File dir, boolean deleteEmpty) {
        try {
            if (dir == null || !dir.exists() || !dir.isDirectory()) return;
            File[] file = dir.listFiles();
            if (file == null) return;
            for (int i = 0; i < file.length; i++) {
                File tempFile = file[i];
                if (tempFile.isFile()) {
                    tempFile.delete();
                } else if (tempFile.isDirectory()) {
                    deleteDirectory(tempFile, true);
                }
            }
            if (deleteEmpty) {
                dir.delete();
            }
        } catch (Exception e) {
            Log.e("FileUtil", "deleteDirWithFile error", e);
        }
    }

    public static void deleteDirectoryByPath(String path, boolean deleteEmpty) {
        // A null or empty path returns without touching anything.
        if (TextUtils.isEmpty(path)) return;
        deleteDirectory(new File(path), deleteEmpty);
    }

    /**
     * Tries a plain delete first. If that fails and a regular file still exists, the file is
     * renamed to its path plus the current milliseconds (a.txt becomes a.txt12345) and that name
     * is deleted. The result reflects only the last delete, and renameTo's result is not checked.
     */
    public static boolean deleteFileSafely(File file) {
        boolean res = false;
        if (file.exists()) {
            res = file.delete();
        }
        if (!res) {
            if (file.isFile()) {
                if (file.exists()) {
                    File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
                    file.renameTo(to);
                    res = to.delete();
                }
            }
        }
        return res;
    }

    public static boolean isGif(String path) {
        if (path == null) return false;
        // Only the suffix is matched, and case counts, so "photo.GIF" gives false while "mygif"
        // gives true; isJpeg and isPng behave the same way.
        return path.endsWith("gif");
    }

    public static boolean isImage(String path) {
        return isJpeg(path) || isGif(path) || isPng(path);
    }

    public static boolean isJpeg(String path) {
        if (path == null) return false;
        // The double negation equals an ending of "jpg" or "jpeg".
        return !(!path.endsWith("jpg") && !path.endsWith("jpeg"));
    }

    public static boolean isPng(String path) {
        if (path == null) return false;
        return path.endsWith("png");
    }

    public static void closeQuietly(Closeable closeable) {
        // Passes isDebug=false, so a close failure is logged.
        closeSilently(closeable, false);
    }

    /**
     * Close without checked exception and *never emit a new exception.*
     * so that it can be used in the final block but will not hide the original exception
     */
    public static void closeSilently(Closeable closeable, boolean isDebug) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
            // When isDebug is true the log is skipped; in both cases the exception is swallowed.
            if (!isDebug) {
                Log.e("FileUtil", "Empty Catch on safeClose", e);
            }
        }
    }

    /**
     * scan file to be used from another app
     */
    public static void notifyMediaScan(Activity runtimeActivity, File savedFile) {
        try {
            if (runtimeActivity == null || savedFile == null) return;

            Context context = runtimeActivity;

            // The scan-file broadcast is sent on every API level; the branch below adds a second
            // request.
            runtimeActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(savedFile)));

            // 4.4及以上版本请使用此API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Uses the context from RuntimeContext instead of the activity; with null MIME
                // types the scanner infers the type from the file extension.
                MediaScannerConnection.scanFile(RuntimeContext.getContext(), new String[]{savedFile.getAbsolutePath()}, null, null);
            } else {
                // 4.4以下版本请使用此API
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(savedFile)));
            }
        } catch (Throwable e) {
            // Any Throwable, including errors, is printed and swallowed.
            e.printStackTrace();
        }

    }

    /**
     * 解压文件
     *
     * @param zipFileString 解压包路径
     * @param outPathString 解压目的路径
     */
    public static int unzip(String zipFileString, String outPathString) {
        int unzipFileCount = 0;
        // The trailing slash makes entry names append as children, so "/data/out" plus "a.txt"
        // gives "/data/out/a.txt".
        if (!outPathString.endsWith("/")) outPathString += "/";

        // 确保outPath目录存在
        FileUtil.ensureDirectory(outPathString);

        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFileString));
            ZipEntry zipEntry;
            String szName;

            // One okio Source wraps the ZipInputStream for the whole loop. ZipInputStream reports
            // end of stream at the end of each entry, so writeAll copies exactly the current
            // entry.
            Source s = Okio.source(inZip);
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                File f = new File(outPathString + szName);
                // Entries whose canonical path lies outside the output directory, such as "../x",
                // are skipped and not counted.
                if (!isInsideDirectory(new File(outPathString), f)) {
                    inZip.closeEntry();
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    f.mkdirs();
                } else {
                    File fParent = f.getParentFile();
                    if (!fParent.exists()) {
                        fParent.mkdirs();
                    }

                    // Each entry gets its own sink over a new file, closed right after writing;
                    // closing it does not touch inZip.
                    BufferedSink out = Okio.buffer(Okio.sink(f));
                    out.writeAll(s);
                    out.flush();
                    out.close();
                    unzipFileCount++;
                }
                inZip.closeEntry();
            }
        } catch (IOException ioe) {
            // Any failure resets the count to 0 even though earlier entries were already written;
            // those files stay on disk.
            unzipFileCount = 0;
        } catch (Exception e) {
            unzipFileCount = 0;
        } finally {
            FileUtil.closeQuietly(inZip);
        }

        return unzipFileCount;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The directory
     * itself counts as inside. A separator is appended before the prefix test so that "/out2/a"
     * does not match the directory "/out".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(dirPath)) return true;
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

}
