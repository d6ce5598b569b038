/*
 * Creates the Glide-backed ImageLoader2 for ImageViews, tied to the given Fragment.
 */
package com.dralavo.imageloader;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * 图片加载
 */
public final class ImageLoaderFactory {

    public static ImageLoader2<ImageView> forFragment(Fragment fragment) {
        return new GlideImageLoader(fragment);
    }


}
