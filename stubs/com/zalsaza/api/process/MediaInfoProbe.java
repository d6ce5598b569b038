package com.zalsaza.api.process;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import tv.athena.util.RuntimeInfo;

/**
 * Stand-in for the media SDK's FFmpeg probe (the native engine is not rebuilt): reads the tracks
 * through Android's MediaExtractor and names their codecs as FFmpeg does. Null when the file
 * can't be read.
 */
public final class MediaInfoProbe {
    private MediaInfoProbe() {
    }

    public static MediaInfo getMediaInfo(String path, boolean countFrames) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (path.startsWith("content:")) {
                extractor.setDataSource(RuntimeInfo.sAppContext, Uri.parse(path), null);
            } else {
                extractor.setDataSource(path);
            }
            MediaInfo info = new MediaInfo();
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    info.duration = Math.max(info.duration, format.getLong(MediaFormat.KEY_DURATION) / 1e6);
                }
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/") && info.videoCodec == null) {
                    info.videoCodec = codecName(mime);
                    info.width = format.getInteger(MediaFormat.KEY_WIDTH);
                    info.height = format.getInteger(MediaFormat.KEY_HEIGHT);
                } else if (mime.startsWith("audio/") && info.audioCodec == null) {
                    info.audioCodec = codecName(mime);
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            extractor.release();
        }
    }

    private static String codecName(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_VIDEO_AVC:
                return "h264";
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                return "hevc";
            case MediaFormat.MIMETYPE_VIDEO_MPEG4:
                return "mpeg4";
            case MediaFormat.MIMETYPE_VIDEO_MPEG2:
                return "mpeg2video";
            case MediaFormat.MIMETYPE_AUDIO_AAC:
                return "aac";
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
                return "mp3";
            default:
                return mime.substring(mime.indexOf('/') + 1);
        }
    }
}
