/*
 * Helpers for media files picked by the selector. One builds a timestamp-named path in the app
 * cache for a numeric media type. One reads image dimensions from either a content URI or a plain
 * path. Two normalise integer type codes between the selector and resource forms.
 */
package com.yy.bimodule.resourceselector.resource.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yy.bimodule.resourceselector.resource.ResourceConfig;

import java.io.File;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import compat.VersionCheck;
import tv.athena.util.common.ImageUtils;

public class MediaTypeUtils {
   
    /**
     * 创建缓存文件
     */
    public static File createCacheFile(@NonNull Context context, int mediaType) {
        // Type 2 maps to jpg, 3 to webp and 4 to mp4. Type 1 and any unlisted value fall back to
        // png, so for example mediaType 9 yields ".png".
        String fileName;
        switch (mediaType) {
            case 2:
                fileName = ".jpg";
                break;
            case 3:
                fileName = ".webp";
                break;
            case 4:
                fileName = ".mp4";
                break;
            case 1:
            default:
                fileName = ".png";
                break;
        }

        // The name has second precision (14 digits plus extension), so two calls with the same
        // type within one second produce the same path.
        fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                .format(new Date()) + fileName;

        File cacheFile = new File(context.getCacheDir().getAbsolutePath()
                + File.separatorChar + "ri_resource_selector"
                + File.separatorChar + fileName);

        // This only makes sure the ri_resource_selector folder exists, and its boolean result is
        // ignored. The file itself is not created; only its path is returned.
        cacheFile.getParentFile().mkdirs();

        return cacheFile;
    }

    /**
     * 获取图片尺寸
     */
    public static int[] getImageSize(String path) {
        // Strings that VersionCheck recognises as image URIs are measured through it; anything
        // else goes to ImageUtils as a file path.
        if (VersionCheck.isImageUri(path)) {
            return VersionCheck.getImageSize(path);
        }
        return ImageUtils.getSize(path);
    }


    /**
     * Keeps only the two lowest bits of type and drops higher ones. For example, 0b111 gives 0b11,
     * 0b110 gives 0b10, and 0b100 leaves 0 and throws.
     */
    public static int toSelectorType(int type) {
        int result = 0;
        if ((type & 0b10) != 0) {
            result = result | 0b10;
        }
        if ((type & 0b01) != 0) {
            result = result | 0b01;
        }
        // 不合法的type
        if (result == 0) {
            throw new InvalidParameterException("invalid type. You should call "
                    + ResourceConfig.ResourceConfigBuilder.class.getSimpleName() + " setAction() method first.");
        }
        return result;
    }


    /**
     * Only 2 and 3 pass through unchanged. Every other value, including 0, 1 and 4, becomes 1.
     */
    public static int toResourceType(int type) {
        int result = 1;
        switch (type) {
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
        }
        return result;
    }

}
