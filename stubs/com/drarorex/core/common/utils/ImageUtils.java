// Stand-in for the ad SDK's internal ImageUtils: the size of an image file, read from its header.
package com.drarorex.core.common.utils;

import android.graphics.BitmapFactory;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** {width, height} of the image file, null when there is none or it isn't an image. */
    public static int[] getImageSize(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }
}
