package com.fenlatra.util.file;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content:// URIs for the app's files, through the app's FileProvider (authority
 * "<package>.fileprovider", paths in res/xml/core_file_paths.xml), so other apps can read them.
 */
public final class FileUtil {
    private FileUtil() {
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The provider's URI, or with viaProvider false the plain file:// URI. */
    public static Uri getShareUri(Context context, File file, boolean viaProvider) {
        return viaProvider ? getUriForFile(context, file) : Uri.fromFile(file);
    }
}
