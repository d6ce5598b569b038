package com.zalsaza.mediaprocess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the engine's GL frame pipeline (decoder, filters, renderer), which can't be had
 * here. The frame of a source is the source picture scaled to the output size (a source that is
 * not a picture gives no frame); the snapshotter writes that frame as pictures, one for each
 * frame time of its range (a single one when the range has no end).
 */
public class FrameProcessor {
    private static final String TAG = "FrameProcessor";
    private int width;
    private int height;
    private Bitmap frame;
    private float frameRate = 30f;

    public void init() {
        frame = null;
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void init(int width, int height, String sourcePath, float frameRate, String filterConfig) {
        setOutputSize(width, height);
        this.frameRate = frameRate > 0 ? frameRate : 30f;
        Bitmap source = BitmapFactory.decodeFile(sourcePath);
        frame = source == null || width <= 0 || height <= 0 ? source
                : Bitmap.createScaledBitmap(source, width, height, true);
        if (frame == null) {
            Log.e(TAG, "no frame can be read from " + sourcePath);
        }
    }

    /** Takes the processor's frames into a folder. */
    public static class Snapshotter {
        private final FrameProcessor processor;
        private String dir;
        private String fileType = "jpg";
        private double start;
        private double end = -1;

        public Snapshotter(FrameProcessor processor) {
            this.processor = processor;
        }

        public void init(String dir, int width, int height, String fileType) {
            this.dir = dir;
            this.fileType = fileType == null ? "jpg" : fileType;
        }

        public void setSnapshotRange(double start, double end) {
            this.start = start;
            this.end = end;
        }

        public void start() {
            if (processor.frame == null || dir == null) {
                return;
            }
            new File(dir).mkdirs();
            int count = end < start ? 1 : Math.max(1, (int) Math.floor((end - start) * processor.frameRate));
            Bitmap.CompressFormat format = "png".equalsIgnoreCase(fileType)
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            for (int i = 0; i < count; i++) {
                try (OutputStream out = new FileOutputStream(new File(dir, "snapshot_" + i + "." + fileType))) {
                    processor.frame.compress(format, 90, out);
                } catch (IOException e) {
                    Log.e(TAG, "snapshot " + i + " failed: " + e.getMessage());
                    return;
                }
            }
        }

        public void deInit() {
            dir = null;
        }
    }
}
