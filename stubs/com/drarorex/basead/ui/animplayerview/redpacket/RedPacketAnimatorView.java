// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its red packet animation,
// here a view that shows the given frames one after another, each fitted into the view.
package com.drarorex.basead.ui.animplayerview.redpacket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

public class RedPacketAnimatorView extends View {
    private static final long FRAME_MILLIS = 80;
    private final RectF dest = new RectF();
    private List<Bitmap> frames;
    private int frame;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (frames != null && !frames.isEmpty()) {
                frame = (frame + 1) % frames.size();
                invalidate();
            }
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public RedPacketAnimatorView(Context context) {
        super(context);
    }

    public void setBitmapResources(List<Bitmap> bitmaps) {
        frames = bitmaps;
        frame = 0;
        invalidate();
    }

    public void start() {
        removeCallbacks(next);
        postDelayed(next, FRAME_MILLIS);
    }

    /** Stops on the frame shown. */
    public void pause() {
        removeCallbacks(next);
    }

    /** Stops and goes back to the first frame. */
    public void stop() {
        removeCallbacks(next);
        frame = 0;
        invalidate();
    }

    public void release() {
        stop();
        frames = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frames == null || frame >= frames.size()) {
            return;
        }
        Bitmap bitmap = frames.get(frame);
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        dest.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        canvas.drawBitmap(bitmap, null, dest, null);
    }
}
