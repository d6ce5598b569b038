/*
 * An image view that, once laid out, turns resource and URI loads into bitmaps downsampled toward
 * its own size. Each load first runs a bounds-only decode to fill outWidth and outHeight, then a
 * loop raises inSampleSize until neither side stays above 1.4 times the matching view side, then a
 * second pass decodes the pixels in ARGB_8888. URI loads read bounds through readImageBounds and
 * pixels through decodeFromUri, and both read only content and file URIs. Before layout, loads go
 * to the base view unchanged.
 */
package com.yy.bi.videoeditor.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import tv.athena.klog.api.KLog;

public class FitBitmapSizeImageView extends VeCornerImageView {

    private static final String TAG = "FitSizeImageView";

    public FitBitmapSizeImageView(Context context) {
        super(context);
    }

    public FitBitmapSizeImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FitBitmapSizeImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Opens the URI through the content resolver and decodes into the caller's options; with
     * inJustDecodeBounds set, only the out size fields are filled. If opening fails it returns at
     * once, leaving options as they were.
     */
    public final void readImageBounds(Uri uri, BitmapFactory.Options options) {
        String scheme;
        InputStream openInputStream;
        if (uri != null) {
            scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
                try {
                    openInputStream = getContext().getContentResolver().openInputStream(uri);
                } catch (Exception exc) {
                    KLog.w(TAG, "Unable to open content: " + uri, exc);
                    return;
                }
                try {
                    BitmapFactory.decodeStream(openInputStream, null, options);
                } catch (Exception e2) {
                    KLog.w(TAG, "Unable to open content: " + uri, e2);
                } finally {
                    if (openInputStream != null) {
                        try {
                            openInputStream.close();
                        } catch (IOException e3) {
                            KLog.w("ImageView", "Unable to close content: " + uri, e3);
                        }
                    }
                }
            } else if (!ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                KLog.w(TAG, "Unable to close content: " + uri);
            } else {
                KLog.w(TAG, "Unable to close content: " + uri);
            }
        }
    }

    /**
     * Returns null for a null URI, for any scheme other than content or file, or when opening or
     * decoding throws; the stream is closed in finally whichever way decoding ends.
     */
    public final Bitmap decodeFromUri(Uri uri, BitmapFactory.Options options) {
        String scheme;
        Bitmap bitmap = null;
        if (uri == null) {
            return null;
        }
        scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream inputStream = null;
            try {
                inputStream = getContext().getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } catch (Exception e) {
                KLog.w(TAG, "Unable to open content: " + uri, e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e2) {
                        KLog.w(TAG, "Unable to close content: " + uri, e2);
                    }
                }
            }
            return bitmap;
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            KLog.w(TAG, "Unable to close content: " + uri);
            return null;
        } else {
            KLog.w(TAG, "Unable to close content: " + uri);
            return null;
        }
    }

    public Bitmap decodeResource(@DrawableRes int resId, int viewWidth, int viewHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 means the pixels are decoded at full size.
        int sampleSize = 1;
        // Bounds-only pass, so no pixel memory is allocated before the sample size is chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);
        // Grow the sample size while either side is still more than 1.4 times the view size
        for (int attempt = 0; attempt < Integer.MAX_VALUE; attempt++) {
            // The width is checked first with integer division; e.g. a 4000 wide image in a 1000
            // wide view gives 4000 and then 2000, both above 1400, then 1333 at size 3, which
            // stops the width check.
            if (options.outWidth / sampleSize > viewWidth && ((double) (options.outWidth / sampleSize)) > ((double) viewWidth) * 1.4d) {
                sampleSize++;
            } else if (options.outHeight / sampleSize > viewHeight && ((double) (options.outHeight / sampleSize)) > ((double) viewHeight) * 1.4d) {
                sampleSize++;
            } else {
                break;
            }
        }
        options.inSampleSize = sampleSize;
        // Turned back off so the second decode returns real pixels.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Catching Throwable also covers out-of-memory errors, which come back as a null bitmap.
        try {
            return BitmapFactory.decodeResource(getResources(), resId, options);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public Bitmap decodeUri(Uri uri, int viewWidth, int viewHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        options.inJustDecodeBounds = true;
        // Uses the same options object as the decode below, so the loop reads the bounds this call
        // stores.
        readImageBounds(uri, options);
        // Grow the sample size while either side is still more than 1.4 times the view size
        for (int attempt = 0; attempt < Integer.MAX_VALUE; attempt++) {
            if (options.outWidth / sampleSize > viewWidth && ((double) (options.outWidth / sampleSize)) > ((double) viewWidth) * 1.4d) {
                sampleSize++;
            } else if (options.outHeight / sampleSize > viewHeight && ((double) (options.outHeight / sampleSize)) > ((double) viewHeight) * 1.4d) {
                sampleSize++;
            } else {
                break;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            // Reopens the URI, since the stream from the bounds pass was already closed.
            return decodeFromUri(uri, options);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Passes through to the base view with no scaling.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // Before layout getWidth() and getHeight() are 0, so the resource is then loaded unscaled.
        if (getWidth() <= 0 || getHeight() <= 0) {
            super.setImageResource(resId);
            return;
        }
        // The laid-out size is the target, and a null result from decodeResource is still passed
        // on to the base view.
        super.setImageBitmap(decodeResource(resId, getWidth(), getHeight()));
    }

    @Override
    public void setImageURI(Uri uri) {
        // Same pre-layout guard as setImageResource, so an unsized view loads the URI through the
        // base view at full size.
        if (getWidth() <= 0 || getHeight() <= 0) {
            super.setImageURI(uri);
            return;
        }
        // A null URI or an unreadable scheme makes decodeUri return null, which is then set as the
        // bitmap.
        super.setImageBitmap(decodeUri(uri, getWidth(), getHeight()));
    }
}
