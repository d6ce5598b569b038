// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its image loader, handing on to
// Glide, which fetches and decodes the image at the entry's URL to at most the given size.
package com.drarorex.core.common.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ImageLoader {
    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /** Tells the listener on the main thread. */
    public void load(final ResourceEntry entry, int width, int height, final LoadListener listener) {
        Glide.with(context).asBitmap().load(entry.url).into(new CustomTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                listener.onSuccess(entry.url, resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                listener.onFail(entry.url, "Image load failed");
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public interface LoadListener {
        void onFail(String url, String msg);

        void onSuccess(String url, Bitmap bitmap);
    }
}
