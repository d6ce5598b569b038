/*
 * Shows a fixed strip of eight thumbnail cells for a video, each holding the frame at an evenly
 * spaced time. getView inflates or recycles a cell, sets its width to an eighth of the screen
 * width less 66dp, and asks the FrameExtractor for the frame at the cell's position times the slot
 * length. The cell's ThumbnailHolder is the listener that receives that frame. Before a recycled
 * cell takes a new request, its earlier request is cancelled and its earlier frame released.
 */
package com.dralavo.videocropper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dralavo.videocropper.media.FrameExtractor;
import com.dralavo.videocropper.media.VideoFrame;

import java.util.concurrent.TimeUnit;

public class ThumbnailAdapter extends BaseAdapter {
    public Context context;
    public int totalDuration;
    public FrameExtractor frameExtractor;

    public int pixelsPerUnit;
    public int screenWidth;
    public float timePerSlot;

    public ThumbnailAdapter(Context context, int totalDuration, FrameExtractor extractor) {
        this.context = context;
        this.totalDuration = totalDuration;
        frameExtractor = extractor;
        DisplayMetrics dm;
        dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // A zero duration becomes 10000 ms so the integer divisions by totalDuration here and in
        // onFrameLoaded do not divide by zero.
        if (this.totalDuration == 0) this.totalDuration = 10000;
        pixelsPerUnit = screenWidth / this.totalDuration;
    }

    public final int getSliceCount() {
        return 8;
    }

    @Override
    public int getCount() {
        return getSliceCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbnailHolder thumbnailHolder;
        View rowView = convertView;
        if (convertView == null) {
            thumbnailHolder = new ThumbnailHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.vc_item_video_thumbnail, parent, false);
            thumbnailHolder.frameLayout = rowView.findViewById(R.id.video_tailor_frame);
            thumbnailHolder.thumbView = rowView.findViewById(R.id.video_tailor_img_item);

            rowView.setTag(thumbnailHolder);
        } else {
            thumbnailHolder = (ThumbnailHolder) convertView.getTag();
            // cancel(false) marks the previous position's request cancelled without interrupting
            // an extraction that is already running.
            thumbnailHolder.loadTask.cancel(false);
            thumbnailHolder.thumbView.setImageBitmap(null);
            if (thumbnailHolder.currentFrame != null) {
                thumbnailHolder.currentFrame.release();
                thumbnailHolder.currentFrame = null;
            }
        }
        // Example: a 10000 ms video gives 1250 ms per slot, so position 3 requests 3750 ms, passed
        // on as 3,750,000,000 ns.
        timePerSlot = (float) totalDuration / getSliceCount();
        ViewGroup.LayoutParams params = thumbnailHolder.frameLayout.getLayoutParams();
        // Integer width: on a 1080 px screen where 66dp is 198 px, each cell is (1080 - 198) / 8 =
        // 110 px.
        params.width = (screenWidth - StorageUtils2.dpToPx(context, 66)) / getSliceCount();
        thumbnailHolder.frameLayout.setLayoutParams(params);
        thumbnailHolder.loadTask = frameExtractor.extractFrame(thumbnailHolder, TimeUnit.MILLISECONDS.toNanos((long) (position * timePerSlot)));
        return rowView;
    }

    /**
     * One holder per inflated cell, kept as the view's tag; it owns that cell's pending task and
     * displayed frame, so both can be dropped when the cell is reused.
     */
    public class ThumbnailHolder implements FrameExtractor.FrameListener {
        public AsyncTask<?, ?, ?> loadTask;
        public VideoFrame currentFrame;
        public ImageView thumbView;
        public RelativeLayout frameLayout;

        @Override
        public void onFrameLoaded(VideoFrame videoFrame, long timestamp) {
            // A null frame leaves the image that getView cleared empty.
            if (videoFrame != null) {
                currentFrame = videoFrame;
                thumbView.setImageBitmap(videoFrame.getBitmap());
            }
            if (pixelsPerUnit < screenWidth + screenWidth / totalDuration) {
                pixelsPerUnit += screenWidth / totalDuration;
            }
        }
    }
}
