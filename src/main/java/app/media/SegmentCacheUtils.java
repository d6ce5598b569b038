/*
 * Caches segment bitmaps as PNG files in a directory supplied by StatsManager's cache provider.
 * getSegmentFile derives one path per source file and scene, and both backupSegmentImage and
 * loadSegmentImage use it, so a save and a later load of an unchanged source meet at the same
 * file. Each save first prunes the oldest cached files.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.jalvevan.StatsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import tv.athena.klog.api.KLog;
import com.dralavo.commonutil.util.MD5Util;

public class SegmentCacheUtils {
    public static void backupSegmentImage(Uri request, Bitmap segmentImage, int scene) {
        if (segmentImage == null) {
            return;
        }
        // A null file means no cache dir, an unreadable source or an empty hash, and the image is
        // then not saved.
        File file = getSegmentFile(request, scene);
        if (file == null) {
            return;
        }
        // Trimming runs before the write, so the new file is never among those deleted.
        trimSegmentCache();
        try (FileOutputStream out = new FileOutputStream(file)){
            segmentImage.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            KLog.e("SegmentCacheUtils", "backupSegmentImage error", e);
        }
    }

    @Nullable
    public static File getSegmentCacheDir() {
        return StatsManager.getInstance().getCacheDirProvider().getCacheDir();
    }

    @Nullable
    public static File getSegmentFile(Uri request, int scene) {
        if (request == null || request.getPath() == null) {
            return null;
        }
        File segmentCacheDir = getSegmentCacheDir();
        if (segmentCacheDir == null) {
            KLog.e("SegmentCacheUtils", "SegmentCacheDir is null, segment image can not be cache!");
            return null;
        }
        // Runs on every lookup, so loads create the directory too.
        segmentCacheDir.mkdirs();
        File inputFile = new File(request.getPath());
        if (!inputFile.exists() || !inputFile.canRead()) {
            return null;
        }
        long modifyTime = inputFile.lastModified();
        long fileSize = inputFile.length();
        // The key includes size and modification time, so a changed source gets a new name and its
        // old entry is left for trimming.
        String md5 = MD5Util.md5(inputFile.getAbsolutePath() + "_" + fileSize + "_" + modifyTime);
        if (TextUtils.isEmpty(md5)) {
            return null;
        }
        // E.g. scene 3 gives seg3_ followed by the hash and .png.
        String fileName = buildSegmentPrefix(scene) + md5 + ".png";
        return new File(segmentCacheDir, fileName);
    }

    public static String buildSegmentPrefix(int scene) {
        return getSegmentPrefix() + scene + "_";
    }

    public static String getSegmentPrefix() {
        return "seg";
    }

    @Nullable
    public static Bitmap loadSegmentImage(Uri request, int scene) {
        File file = getSegmentFile(request, scene);
        if (file == null || !file.exists()) {
            return null;
        }

        try (FileInputStream inputStream = new FileInputStream(file)){
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            KLog.e("SegmentCacheUtils", "getBackupSegmentImage error", e);
        }
        return null;
    }

    public static boolean matchesPrefix(String prefix, File file) {
        // Empty files and names without the prefix are excluded, so trimming never counts or
        // deletes them.
        if (file.length() <= 0 || !file.getName().startsWith(prefix)) {
            return false;
        }
        return true;
    }

    public static int compareByModified(File f1, File f2) {
        return Long.compare(f1.lastModified(), f2.lastModified());
    }

    public static void trimSegmentCache() {
        File segmentCacheDir = getSegmentCacheDir();
        if(null == segmentCacheDir) {
            return;
        }
        String prefix = getSegmentPrefix();
        // The bare prefix seg matches every scene, so the file cap is shared across scenes.
        File[] cacheFiles = segmentCacheDir.listFiles(file -> matchesPrefix(prefix, file));
        if (cacheFiles == null || cacheFiles.length <= 0) {
            return;
        }
        // Ascending by modification time puts the oldest files first.
        Arrays.sort(cacheFiles, (f1, f2) -> compareByModified(f1, f2));

        // drop the oldest files so that the new image still fits within 12 cached files
        int res = cacheFiles.length - 12 + 1;
        // E.g. 15 files give res 4 and leave 11 before the new write; with 11 or fewer files res
        // is at most 0 and nothing is deleted.
        for (int i = 0; i < res; ++i) {
            cacheFiles[i].delete();
        }
    }
}
