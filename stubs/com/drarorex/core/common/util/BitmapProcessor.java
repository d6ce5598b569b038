// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its processing of an ad image
// for a background, here a blur made by scaling the image down and back up.
package com.drarorex.core.common.util;

import android.content.Context;
import android.graphics.Bitmap;

public final class BitmapProcessor {
    private static final int SCALE = 8;

    private BitmapProcessor() {
    }

    public static void process(Context context, Bitmap bitmap, Callback callback) {
        try {
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / SCALE),
                    Math.max(1, bitmap.getHeight() / SCALE), true);
            callback.onProcessed(Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true));
        } catch (RuntimeException | OutOfMemoryError e) {
            callback.onProcessFailed();
        }
    }

    public interface Callback {
        void onProcessed(Bitmap res);

        void onProcessFailed();
    }
}
