package com.dralavo.videocropper.task;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/** Reads a video's metadata off the main thread. */
public class MetadataLoadTask extends AsyncTask<String, Void, Object> {

    public interface MetadataLoadCallback {
        void onPostError(Exception ex);

        void onPostResult(VideoMetadata result);
    }

    private final MetadataLoadCallback callback;

    public MetadataLoadTask(MetadataLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... paths) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(paths[0]);
            VideoMetadata metadata = new VideoMetadata();
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            metadata.width = rotation % 180 == 0 ? width : height;
            metadata.height = rotation % 180 == 0 ? height : width;
            metadata.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            metadata.bitrate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            if (metadata.duration <= 0) {
                return new IllegalArgumentException("no video duration: " + paths[0]);
            }
            return metadata;
        } catch (Exception e) {
            return e;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof VideoMetadata) {
            callback.onPostResult((VideoMetadata) result);
        } else {
            callback.onPostError((Exception) result);
        }
    }
}
