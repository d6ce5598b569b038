package com.zalsaza.svplayer;

import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Several clips read as one track (video for type 0, audio for 1): each clip, by its key, has its
 * track and a time range on the composed time line (µs), one after the other unless set; reading
 * goes on with the next clip where a clip's range ends.
 */
public class MediaExtractorCompositor extends MediaExtractor {
    private final LinkedHashMap<String, MediaExtractor> clips = new LinkedHashMap<>();
    private final LinkedHashMap<String, MediaFormat> formats = new LinkedHashMap<>();
    private final LinkedHashMap<String, TimeRange> ranges = new LinkedHashMap<>();
    private String current;
    private MediaExtractorCompositorListener listener;
    public Point clipSize;
    public ArrayList<RectF> clipRects;

    public MediaExtractorCompositor(int type) {
        super(type);
    }

    public boolean contain(String key) {
        return clips.containsKey(key);
    }

    /** Adds a clip with the first track of this compositor's kind, ranged after the last clip. */
    public void addCompositorExtractor(String key, MediaExtractor clip) {
        String prefix = mode == 0 ? "video/" : "audio/";
        for (int i = 0; i < clip.getTrackCount(); i++) {
            MediaFormat format = clip.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith(prefix)) {
                clip.selectTrack(i);
                long start = 0;
                for (TimeRange range : ranges.values()) start = Math.max(start, range.mEndDts);
                TimeRange range = new TimeRange();
                range.mStartDts = start;
                range.mEndDts = start + (format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0);
                clips.put(key, clip);
                formats.put(key, format);
                ranges.put(key, range);
                if (current == null) current = key;
                return;
            }
        }
    }

    public void makeCurrent(String key) {
        if (key == null || !clips.containsKey(key)) return;
        boolean changed = !key.equals(current);
        current = key;
        if (changed && listener != null) listener.onClipChanged(key, formats.get(key));
    }

    public LinkedHashMap<String, TimeRange> getTimeRanges() {
        return ranges;
    }

    public TimeRange getTimeRange(String key) {
        return ranges.get(key);
    }

    public void setTimeRange(String key, TimeRange range) {
        if (clips.containsKey(key)) ranges.put(key, range);
    }

    /** The clip's length on the time line, µs. */
    public long getDuration(String key) {
        TimeRange range = ranges.get(key);
        return range == null ? 0 : range.mEndDts - range.mStartDts;
    }

    /** The clip's own length, µs. */
    public long getPhysicDuration(String key) {
        MediaFormat format = formats.get(key);
        return format == null || !format.containsKey(MediaFormat.KEY_DURATION) ? 0 : format.getLong(MediaFormat.KEY_DURATION);
    }

    public void updateClipSize(Point size) {
        clipSize = size;
    }

    public void updateClipRects(ArrayList<RectF> rects) {
        clipRects = rects;
    }

    public void setListener(MediaExtractorCompositorListener listener) {
        this.listener = listener;
    }

    public Set<String> getMimes() {
        Set<String> mimes = new HashSet<>();
        for (MediaFormat format : formats.values()) mimes.add(format.getString(MediaFormat.KEY_MIME));
        return mimes;
    }

    @Override
    public int getTrackCount() {
        return current == null ? 0 : 1;
    }

    @Override
    public MediaFormat getTrackFormat(int index) {
        return formats.get(current);
    }

    @Override
    public void selectTrack(int index) {
    }

    @Override
    public int readSampleData(ByteBuffer buffer, int offset) {
        return getSampleTime() < 0 ? -1 : clips.get(current).readSampleData(buffer, offset);
    }

    @Override
    public long getSampleTime() {
        while (current != null) {
            long time = clips.get(current).getSampleTime();
            TimeRange range = ranges.get(current);
            if (time >= 0 && time < range.mEndDts - range.mStartDts) return range.mStartDts + time;
            if (!nextClip()) return -1;
        }
        return -1;
    }

    private boolean nextClip() {
        boolean next = false;
        for (String key : clips.keySet()) {
            if (next) {
                clips.get(key).seekTo(0, android.media.MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                makeCurrent(key);
                return true;
            }
            next = key.equals(current);
        }
        return false;
    }

    @Override
    public boolean advance() {
        if (current == null) return false;
        clips.get(current).advance();
        return getSampleTime() >= 0;
    }

    @Override
    public void seekTo(long timeUs, int seekMode) {
        for (Map.Entry<String, TimeRange> entry : ranges.entrySet()) {
            if (timeUs < entry.getValue().mEndDts) {
                makeCurrent(entry.getKey());
                clips.get(current).seekTo(Math.max(0, timeUs - entry.getValue().mStartDts), seekMode);
                return;
            }
        }
    }

    @Override
    public void release() {
        for (MediaExtractor clip : clips.values()) clip.release();
        clips.clear();
        formats.clear();
        ranges.clear();
        current = null;
    }
}
