package com.zalsaza.svplayer;

/** Told by a MediaExtractorCompositor which clip it reads from. */
public interface MediaExtractorCompositorListener {
    void onClipChanged(String key, android.media.MediaFormat format);
}
