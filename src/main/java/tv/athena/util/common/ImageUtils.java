package tv.athena.util.common;

import android.graphics.BitmapFactory;

/**
 * Image facts read from a file's header, without decoding its pixels.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** {width, height} of the image file, {0, 0} when it can't be read as an image. */
    public static int[] getSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
