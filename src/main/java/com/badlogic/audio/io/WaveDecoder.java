package com.badlogic.audio.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the samples of a 16-bit PCM WAV stream, channels mixed down to mono, as -1..1 floats.
 */
public class WaveDecoder {
    private final DataInputStream in;
    private int channels;
    private int sampleRate;
    private long remaining;

    public WaveDecoder(InputStream stream) throws IOException {
        in = new DataInputStream(new BufferedInputStream(stream));
        if (!"RIFF".equals(tag())) {
            throw new IOException("not a WAV stream");
        }
        in.readInt();
        if (!"WAVE".equals(tag())) {
            throw new IOException("not a WAV stream");
        }
        while (true) {
            String id = tag();
            long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            if ("fmt ".equals(id)) {
                int format = Short.reverseBytes(in.readShort());
                channels = Short.reverseBytes(in.readShort());
                sampleRate = Integer.reverseBytes(in.readInt());
                in.skipBytes(6);
                int bits = Short.reverseBytes(in.readShort());
                if (format != 1 || bits != 16) {
                    throw new IOException("only 16-bit PCM is read");
                }
                in.skipBytes((int) size - 16);
            } else if ("data".equals(id)) {
                remaining = size;
                return;
            } else {
                in.skipBytes((int) size);
            }
        }
    }

    private String tag() throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        return new String(id, "US-ASCII");
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /** Fills samples from the stream; returns how many were read (0 at the end). */
    public int readSamples(float[] samples) throws IOException {
        int read = 0;
        while (read < samples.length && remaining >= 2L * channels) {
            float sum = 0;
            for (int c = 0; c < channels; c++) {
                sum += Short.reverseBytes(in.readShort()) / 32768f;
            }
            remaining -= 2L * channels;
            samples[read++] = sum / channels;
        }
        return read;
    }
}
