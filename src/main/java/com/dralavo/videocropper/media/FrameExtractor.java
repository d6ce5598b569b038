package com.dralavo.videocropper.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

/** Extracts thumbnails of a video at given times, off the main thread. */
public class FrameExtractor {

    public interface FrameListener {
        void onFrameLoaded(VideoFrame videoFrame, long timestamp);
    }

    private String videoPath;

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public AsyncTask<?, ?, ?> extractFrame(FrameListener listener, long timeNanos) {
        return new ExtractTask(videoPath, listener, timeNanos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class ExtractTask extends AsyncTask<Void, Void, VideoFrame> {
        private final String path;
        private final FrameListener listener;
        private final long timeNanos;

        ExtractTask(String path, FrameListener listener, long timeNanos) {
            this.path = path;
            this.listener = listener;
            this.timeNanos = timeNanos;
        }

        @Override
        protected VideoFrame doInBackground(Void... voids) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                Bitmap bitmap = retriever.getFrameAtTime(TimeUnit.NANOSECONDS.toMicros(timeNanos));
                return bitmap == null ? null : new VideoFrame(bitmap);
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        protected void onPostExecute(VideoFrame frame) {
            listener.onFrameLoaded(frame, timeNanos);
        }
    }
}
