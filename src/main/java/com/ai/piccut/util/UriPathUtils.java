/*
 * Resolves an Android Uri to a file-system path string, or null when no path is found. File URIs
 * return their path directly, and content URIs below API 19 are looked up through the content
 * resolver's DATA column. From API 19 on, document URIs are dispatched by provider authority to
 * external-storage, downloads or media handling. Other content URIs are matched against two
 * specific authorities before falling back to the DATA column query in queryDataColumn. The is*
 * helpers only compare the authority string.
 */
package com.ai.piccut.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * 获取文件路径工具类
 */
public class UriPathUtils {

    /**
     * 获取文件真实路径
     */
    public static String getPathFromUri(final Context context, final Uri uri) {
        final String scheme = uri.getScheme();
        if("file".equals(uri.getScheme())){
            //file 类型
            return uri.getPath();
        } else if ("content".equals(uri.getScheme()) && Build.VERSION.SDK_INT < 19) {
            //android 4.4以下系统的content类型
            String filePath = null;
            // The query projects only the DATA column and reads the first row; a null cursor or an
            // empty result leaves filePath null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                    if (columnIndex > -1) {
                        filePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
            return filePath;
        } else if ("content".equals(uri.getScheme()) && Build.VERSION.SDK_INT >= 19) {
            //android 4.4及以上系统的content类型
            //DocumentProvider
            if (DocumentsContract.isDocumentUri(context, uri)) {
                //外部存储
                if (isExternalStorageDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // External-storage document ids have the form volume:relative-path, e.g.
                    // primary:DCIM/a.jpg gives primary and DCIM/a.jpg; only the primary volume is
                    // mapped, other volumes fall through to null.
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                }
                //downloads 目录下
                else if (isDownloadsDocument(uri)) {
                    final String id = DocumentsContract.getDocumentId(uri);
                    // A document id that is not numeric yields null.
                    final long downId;
                    try {
                        downId = Long.valueOf(id);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    // The numeric id becomes the last path segment of the public downloads content
                    // URI, whose DATA column is then queried.
                    final Uri contentdownUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), downId);

                    return queryDataColumn(context, contentdownUri, null, null);
                }
                //media 目录下
                else if (isMediaDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // Media document ids have the form type:row-id, e.g. image:37 selects the
                    // images table and queries the row whose _id is 37.
                    final String[] split = docId.split(":");
                    //type like image
                    final String type = split[0];

                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    // The row id is bound to the placeholder as a selection argument rather than
                    // concatenated into the selection text.
                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]{split[1]};

                    return queryDataColumn(context, contentUri, selection, selectionArgs);
                }
            }
            else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // For this authority the last path segment is returned as the path itself.
                if (isGooglePhotosUri(uri))
                    return uri.getLastPathSegment();
                //腾讯系列相关兼容
                else if (isTencentFileProvider(uri)) {
                    String path = uri.getPath();
                    // Drops the first ten characters of the URI path and resolves the remainder
                    // under external storage, returning it only if that file exists; a path
                    // shorter than ten characters makes substring throw.
                    File file = new File(Environment.getExternalStorageDirectory(),
                            path.substring(10, path.length()));
                    return file.exists() ? file.toString() : null;
                }
                return queryDataColumn(context, uri, null, null);
            }
            //file类型
            else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            } else if ("content".equals(scheme)) {
                String path = uri.getPath();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && path != null && path.startsWith("/external")) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path.replace("/external", ""));
                    return file.getPath();
                } else {
                    String[] split = uri.getPath().split("/0/");
                    if (split.length == 2) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                }
            } else {
                String[] split = uri.getPath().split("/0/");
                if (split.length == 2) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
        }
        // Schemes other than file and content, non-primary storage volumes and document URIs from
        // unmatched providers end here with null.
        return null;
    }

    /**
     * 获取数据列
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Files.FileColumns.DATA;
        String[] projection = {column};
        // Runs a single-column DATA query and returns the first row's value, or null when the
        // provider gives no cursor or no rows; finally closes the cursor on both the return and
        // the exception paths.
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks the
                // DATA column; the exception propagates after the cursor is closed.
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Media提供者
     */
    public static boolean isMediaDocument(Uri uri) {
        // Authority checks use exact, case-sensitive equality, and a URI without an authority
        // returns false.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * External Storage提供者
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }


    /**
     * DownloadsProvider
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Checked only for content URIs that are not documents in getPathFromUri.
     */
    public static boolean isTencentFileProvider(Uri uri) {
        return "com.tencent.mtt.fileprovider".equals(uri.getAuthority());
    }

    /**
     * Google相册
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
}
