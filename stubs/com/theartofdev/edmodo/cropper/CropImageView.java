/*
 * Stand-in for the crop view of com.theartofdev.edmodo:android-image-cropper (not served by the
 * registry here): only the members the app calls. It shows the picture and crops the largest
 * centred rectangle of the chosen aspect ratio (the whole picture when no ratio is set).
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.Executor;

public class CropImageView extends ImageView {

    private Bitmap bitmap;
    private int aspectX;
    private int aspectY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUriAsync(Uri uri, Executor executor) {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Bitmap decoded = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            Bitmap result = decoded;
            main.post(() -> {
                bitmap = result;
                setImageBitmap(result);
            });
        });
    }

    public void setShowProgressBar(boolean show) {
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) {
                w = (int) ((long) h * aspectX / aspectY);
            } else {
                h = (int) ((long) w * aspectY / aspectX);
            }
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, Math.max(w, 1), Math.max(h, 1));
    }
}
