/*
 * Stand-in for the animated-WebP drawable of Glide's WebP integration (com.github.zjupure:webpdecoder,
 * not served by the registry here). The app only tells it apart from other drawables; no decoder
 * registers it, so Glide never hands one out.
 */
package com.bumptech.glide.integration.webp.decoder;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class WebpDrawable extends Drawable {
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
