package com.zalsaza.audio;

/**
 * A reader of one audio file's PCM data: open gives the duration in ms (negative on failure).
 */
public abstract class AudioFileReader {
    public abstract long open(String path);

    public abstract int read(byte[] buf, int size);

    /** Moves the read position to ms; each reader positions its own stream after calling this. */
    public void seek(long ms) {
    }

    public abstract int getChannels();

    public abstract int getSampleRate();

    /** Frees what the reader holds; each reader closes its own file after calling this. */
    public void release() {
    }
}
