/*
 * Loads image URLs into ImageViews with Glide, center-cropped and with a placeholder. The
 * constructor picks a RequestManager once from the host's type, so requests follow that host's
 * lifecycle. load then builds and starts one request per call and applies the same crop to
 * animated WebP frames.
 */
package com.dralavo.imageloader;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

class GlideImageLoader implements ImageLoader2<ImageView> {

    public RequestManager requestManager;

    public GlideImageLoader(@NonNull Object host) {
        requestManager = getRequestManager(host);
    }

    @Override
    public void load(@NonNull ImageView view, @NonNull String url, @DrawableRes int placeHolderResId) {
        // A new transformation is made for each request and shared by the bitmap and WebP paths.
        CenterCrop bitmapTransformation = new CenterCrop();
        // the same bitmap transformation is applied to animated webp frames
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager.load(url).transform(bitmapTransformation))
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(bitmapTransformation)))
                .placeholder(placeHolderResId)).into(view);
    }

    /**
     * Order matters: FragmentActivity is an Activity and Activity is a Context, so the narrower
     * types are checked first to reach the matching Glide.with overload. Any other host type
     * throws IllegalArgumentException.
     */
    public final RequestManager getRequestManager(@NonNull Object o) {
        if (o instanceof Fragment) {
            return Glide.with((Fragment) o);
        } else if (o instanceof FragmentActivity) {
            return Glide.with((FragmentActivity) o);
        } else if (o instanceof Activity) {
            return Glide.with((Activity) o);
        } else if (o instanceof Context) {
            return Glide.with((Context) o);
        } else if (o instanceof View) {
            return Glide.with((View) o);
        } else {
            throw new IllegalArgumentException();
        }
    }

}
