package com.dralavo.commonutil.util;

import android.os.Environment;

import com.dralavo.commonutil.system.RuntimeContext;

import tv.athena.util.diskcache.DiskCacheUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's named cache folders: a name is registered once with its storage category and then
 * resolved to its folder anywhere in the app; getCacheDir gives a folder in the app's own cache.
 */
public final class AppCacheFileUtil {
    /** Where a registered folder lives. */
    public enum Category {
        /** Under the shared DCIM folder, in a folder named after the app, so the gallery sees it. */
        SDDCIMExtStorage,
        /** In the app's external cache folder, or its internal one when there is none; always created. */
        SDExtCache
    }

    public static final class CacheDirInfo {
        public final String name;
        public final Category category;
        /** Create the folder when it is resolved. */
        public final boolean create;

        public CacheDirInfo(String name, Category category, boolean create) {
            this.name = name;
            this.category = category;
            this.create = create;
        }
    }

    private static final Map<String, CacheDirInfo> ENTRIES = new ConcurrentHashMap<>();

    static {
        // Online pictures the image picker downloads
        putEntry(new CacheDirInfo("online_image", Category.SDExtCache, true));
    }

    private AppCacheFileUtil() {
    }

    public static void putEntry(CacheDirInfo info) {
        ENTRIES.put(info.name, info);
    }

    /** The registered folder of that name, or null when no entry has that name. */
    public static File resolveCacheDirByName(String name) {
        CacheDirInfo info = ENTRIES.get(name);
        if (info == null) {
            return null;
        }
        if (info.category == Category.SDExtCache) {
            return DiskCacheUtils.getCacheDir(RuntimeContext.getContext(), true, info.name);
        }
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                RuntimeContext.getPackageName());
        File dir = new File(appDir, info.name);
        if (info.create) {
            dir.mkdirs();
        }
        return dir;
    }

    /** A folder of that name in the app's cache, created if missing. */
    public static File getCacheDir(String name) {
        File dir = new File(RuntimeContext.getContext().getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
