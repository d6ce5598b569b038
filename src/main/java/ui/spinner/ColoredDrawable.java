package ui.spinner;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Base Drawable that owns one filled, anti-aliased Paint. Subclasses draw with it, and the color,
 * alpha and color-filter setters all write through to that same Paint.
 */
public abstract class ColoredDrawable extends Drawable {
    public Paint paint;

    public ColoredDrawable() {
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.paint.setColor(-5592406);
    }

    public void setColor(int newColor) {
        this.paint.setColor(newColor);
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int i) {
        // Subclasses that set the paint alpha while drawing overwrite this value.
        this.paint.setAlpha(i);
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, since alpha and anti-aliased edges leave partly
        // transparent pixels.
        return -3;
    }
}
