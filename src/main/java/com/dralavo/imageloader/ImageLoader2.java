/*
 * Contract for loading an image URL into a view of type T, with a drawable placeholder.
 */
package com.dralavo.imageloader;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

/**
 * 图片加载
 *
 */
public interface ImageLoader2<T> {

    void load(@NonNull T view , @NonNull String url, @DrawableRes int placeHolderResId);

}
