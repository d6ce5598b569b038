/*
 * Opens a WAV file, walks its RIFF chunks to pick up the format fields and the start of the sample
 * data, then serves raw 16-bit PCM bytes and millisecond seeks. open must run first: it sets file
 * and fileLength, which parseHeader relies on. Only a successful parse sets headerParsed, which
 * read checks before touching the file.
 */
package com.zalsaza.audio;

import com.zalsaza.toolbox.log.Logger;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFileReader extends AudioFileReader {
    public RandomAccessFile file;
    public boolean headerParsed;
    public int channels;
    public int sampleRate;
    public int bitsPerSample;
    public long dataSize;
    public int dataOffset;
    public int blockAlign;
    public long fileLength;

    // Reads channel count, sample rate and bits per sample from a "fmt " chunk body.
    public final void parseFmt(byte[] buf, int ofs, int len) {
        if (buf == null || len < 16 || buf.length < 16) return;
        // channels and bitsPerSample take only the low byte of their little-endian fields at
        // offsets 2 and 14, while sampleRate is the 32-bit field at offset 4.
        channels = buf[2];
        sampleRate = (int) readLe32(buf, 4);
        bitsPerSample = buf[14];
    }

    public final boolean parseHeader() throws IOException {
        byte[] buf = new byte[8];
        headerParsed = false;
        boolean foundData = false;
        if (file.read(buf, 0, 4) != 4 || !new String(buf, 0, 4).equals("RIFF")) return false;
        if (file.read(buf, 0, 4) != 4) return false;
        // RIFF chunk size, not used
        readLe32(buf, 0);
        if (file.read(buf, 0, 4) != 4 || !new String(buf, 0, 4).equals("WAVE")) return false;
        // Each chunk is a 4-byte tag followed by a 4-byte little-endian size. The loop stops at
        // the "data" chunk, leaving the file pointer on its first sample byte, or when a read
        // comes up short.
        while (file.read(buf, 0, 4) == 4) {
            String tag = new String(buf, 0, 4);
            if (file.read(buf, 0, 4) != 4) break;
            long sz = readLe32(buf, 0);
            if (tag.equals("data")) {
                dataSize = sz;
                dataOffset = (int) file.getFilePointer();
                foundData = true;

                // the declared data size is replaced by everything up to the end of the file
                dataSize = fileLength - dataOffset;
                break;
            } else {
                // A size larger than the whole file ends the scan, so any later "data" chunk is
                // not reached and parsing fails.
                if (sz < 0 || sz > fileLength) break;
                if (tag.equals("fmt ")) {
                    byte[] tmp = new byte[(int) sz];
                    if (file.read(tmp) != (int) sz) break;
                    parseFmt(tmp, 0, (int) sz);
                } else {
                    file.skipBytes((int) sz);
                }
            }
        }
        if (!foundData) return false;
        // Only 16-bit samples pass, which is why open and seek use 2 bytes per sample.
        if (channels <= 0 || bitsPerSample != 16 || sampleRate <= 0 || dataSize <= 0)
            return false;
        // For example, stereo 16-bit gives 2*16/8 = 4 bytes per frame.
        int bytesPerSample = channels * bitsPerSample / 8;
        blockAlign = bytesPerSample;
        return headerParsed = true;
    }

    @Override
    public void release() {
        super.release();
        try {
            if (file != null) file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long open(String ps) {
        try {
            file = new RandomAccessFile(ps, "r");
            fileLength = file.length();
            if (parseHeader()) {
                // Duration in milliseconds: 176400 data bytes at 44100 Hz stereo gives
                // 176400*1000/(44100*2*2) = 1000.
                return dataSize * 1000L / (sampleRate * channels * 2);
            }
            return 0;
        } catch (Exception e) {
            Logger.d("WavFileReader", e.toString());
            return 0;
        }
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int read(byte[] buf, int sz) {
        if (!headerParsed) return -1;
        try {
            // Reads from wherever parseHeader or seek left the pointer inside the data, and
            // returns -1 at end of file.
            return file.read(buf, 0, sz);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }
        return -1;
    }

    @Override
    public void seek(long ms) {
        try {
            super.seek(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For 1500 ms at 44100 Hz stereo this is 44100*2*2*1500/1000 = 264600. Rounding down to
        // blockAlign keeps the position on a frame start, and a target past the end leaves the
        // pointer unchanged.
        long pos = (sampleRate * channels * 2 * ms / 1000);
        pos /= blockAlign;
        pos *= blockAlign;
        pos += dataOffset;
        if (pos > fileLength) return;
        try {
            if (file != null) {
                file.seek(pos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each byte is masked before shifting to stop sign extension, giving an unsigned value from 0
     * to 2^32-1.
     */
    public static long readLe32(byte[] buf, int ofs) {
        return (buf[ofs] & 0xffL) | ((buf[ofs + 1] & 0xffL) << 8) | ((buf[ofs + 2] & 0xffL) << 16) | ((buf[ofs + 3] & 0xffL) << 24);
    }
}
